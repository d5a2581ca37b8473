package com.jetbrains.codeWithMe.session

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.net.URI
import kotlin.test.assertEquals

class SessionDescriptorTest {
  @Test
  fun `a connection config is read and written back as given`() {
    val text = """{"name":"conn","uri":"tcp://127.0.0.1:5990","publicUri":"https://localhost/join/s","capabilities":["audio"],"tags":["stable"],"options":{"retries":3}}"""
    val config = Json.decodeFromString(ConnectionConfig.serializer(), text)
    assertEquals(URI("tcp://127.0.0.1:5990"), config.uri)
    assertEquals(setOf(Capability("audio")), config.capabilities)
    assertEquals(text, Json.encodeToString(ConnectionConfig.serializer(), config))
  }

  @Test
  fun `a descriptor without its urls is refused`() {
    assertThrows<MissingFieldException> {
      Json.decodeFromString(SessionDescriptor.serializer(), """{"sessionId":"s","hostName":"h","mode":"relay"}""")
    }
  }
}
