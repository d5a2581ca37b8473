package com.jetbrains.codeWithMe.session

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonObject
import java.net.URI

// The element types of the session descriptors. No file reads their fields, so nothing tells their shape:
// the named values keep their text, the nested objects keep the JSON object as it was given.

/** How a session is connected to, by name. */
@Serializable @JvmInline value class ConnectionMode(val value: String)

/** A feature a client, product or session has, by name. */
@Serializable @JvmInline value class Capability(val value: String)

/** A label of a connection or product artifact. */
@Serializable @JvmInline value class Tag(val value: String)

@Serializable @JvmInline value class ClientOptions(val json: JsonObject)
@Serializable @JvmInline value class ClientOptions2(val json: JsonObject)
@Serializable @JvmInline value class PluginInfo(val json: JsonObject)
@Serializable @JvmInline value class Launcher(val json: JsonObject)
@Serializable @JvmInline value class ClientSettings(val json: JsonObject)
@Serializable @JvmInline value class Credentials(val json: JsonObject)

/** A [URI] as its text. */
object UriSerializer : KSerializer<URI> {
  override val descriptor = PrimitiveSerialDescriptor("java.net.URI", PrimitiveKind.STRING)
  override fun serialize(encoder: Encoder, value: URI) = encoder.encodeString(value.toString())
  override fun deserialize(decoder: Decoder): URI = URI(decoder.decodeString())
}
