package com.intellij.platform.kernel.frontend.split

import com.jetbrains.rhizomedb.DbContext
import fleet.kernel.DB
import fleet.rpc.client.RpcCausalityTimeout
import fleet.rpc.core.RpcMessage
import fleet.util.CompressedVectorClock
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.time.Duration.Companion.milliseconds

class ClientCausalityRequestInterceptorTest {
  @Test
  fun `request carries the client clock, a result waits for the server clock`() = runBlocking {
    val db = DB("frontend").also { it.clockWaitTimeout = 200.milliseconds }
    DbContext.bound = db
    db.apply("frontend", 2)
    val request = ClientCausalityRequestInterceptor.interceptCallRequest(RpcMessage.CallRequest("1", "S", "m", null, emptyMap()))
    assertEquals(CompressedVectorClock(mapOf("frontend" to 2L)), Json.decodeFromJsonElement(CompressedVectorClock.serializer(), request.meta[CLIENT_CLOCK_KEY]!!))
    val result = RpcMessage.CallResult("1", null, mapOf(SERVER_CLOCK_KEY to Json.encodeToJsonElement(CompressedVectorClock.serializer(), CompressedVectorClock(mapOf("backend" to 4L)))))
    assertFailsWith<RpcCausalityTimeout> { ClientCausalityRequestInterceptor.interceptCallResult("S.m", result) }
    db.apply("backend", 4)
    ClientCausalityRequestInterceptor.interceptCallResult("S.m", result)
    DbContext.bound = null
  }
}
