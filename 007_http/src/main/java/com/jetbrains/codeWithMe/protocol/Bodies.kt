/*
 * Declares the JSON bodies exchanged with the session server and the one shared codec that writes
 * and reads them with Gson. Request bodies carry the session id or token and the client's id.
 * Nullable fields left null are omitted from the JSON, since a default Gson does not write nulls.
 */
package com.jetbrains.codeWithMe.protocol

import com.google.gson.Gson
import kotlin.reflect.KClass

/** How the guest reaches the host. */
enum class Transport { DIRECT, RELAY }

data class StringValue(val value: String)

data class ConnectBody(val sessionId: String?, val sessionToken: String?, val transport: Transport, val clientId: String,
                       val clientMoniker: StringValue?, val userJwt: StringValue?)

data class ConnectFallbackBody(val transport: Transport, val clientId: String)

data class DisconnectBody(val sessionId: String?, val sessionToken: String?, val transport: Transport, val connectionTime: Long,
                          val disconnectReason: String, val clientId: String, val clientMoniker: StringValue?, val userJwt: StringValue?)

data class DisconnectFallbackBody(val transport: Transport, val connectionTime: Long, val disconnectReason: String, val clientId: String)

data class ReopenBody(val sessionId: String?, val authTicket: String?)

data class DataQuery(val sessionId: String, val sessionToken: String, val key: String)
data class DataReply(val key: String, val value: String?)

data class StatusQuery(val sessionId: String, val sessionToken: String)
data class StatusReply(val sessionId: String, val open: Boolean, val clients: Int, val reopened: Int)

data class TokenReply(val sessionId: String, val token: String)

/** Writes and reads the session server's bodies as JSON. */
class ProtocolCodec private constructor() {
  private val gson = Gson()

  /**
   * A null body becomes zero bytes rather than the text null, so a request without a body, such as
   * the token trade, sends nothing.
   */
  fun encode(body: Any?): ByteArray = if (body == null) ByteArray(0) else gson.toJson(body).encodeToByteArray()

  /**
   * A blank reply is decoded as an empty object, so a reply with no body still yields an instance,
   * with its fields left unset.
   */
  fun <T : Any> decode(bytes: ByteArray, type: KClass<T>): T = gson.fromJson(bytes.decodeToString().ifBlank { "{}" }, type.java)

  companion object {
    private val instance = ProtocolCodec()

    fun get(): ProtocolCodec = instance
  }
}
