/*
 * Describes each session-server call as a RequestSpec. A subclass fixes the endpoint and body
 * type. The base class resolves the endpoint path against the server URI and supplies POST, a JSON
 * content type and no query arguments, any of which a subclass may override. TokenRequest alone
 * adds a header, and it sends no body.
 */
package com.intellij.cwm.http.requests

import com.jetbrains.codeWithMe.protocol.ConnectBody
import com.jetbrains.codeWithMe.protocol.ConnectFallbackBody
import com.jetbrains.codeWithMe.protocol.DataQuery
import com.jetbrains.codeWithMe.protocol.DisconnectBody
import com.jetbrains.codeWithMe.protocol.DisconnectFallbackBody
import com.jetbrains.codeWithMe.protocol.ReopenBody
import com.jetbrains.codeWithMe.protocol.StatusQuery
import java.net.URI

/** The session server's endpoints, by path. */
enum class SessionEndpoint(val path: String) {
  CONNECT("connect"), CONNECT_FALLBACK("connect-fallback"), DISCONNECT("disconnect"), DISCONNECT_FALLBACK("disconnect-fallback"),
  DATA("data"), STATUS("status"), REOPEN("reopen"), TOKEN("token")
}

/** One request to the session server: its endpoint under [base], method, body, headers and extra arguments. */
abstract class RequestSpec(base: URI, val api: SessionEndpoint, val body: Any?) {
  val uri: URI = base.resolve(api.path)
  open val method: String get() = "POST"
  open val headers: Map<String, String> get() = mapOf("Content-Type" to "application/json")
  open val args: Map<String, String> get() = emptyMap()
}

class ConnectRequest(base: URI, body: ConnectBody) : RequestSpec(base, SessionEndpoint.CONNECT, body)
class ConnectFallbackRequest(base: URI, body: ConnectFallbackBody) : RequestSpec(base, SessionEndpoint.CONNECT_FALLBACK, body)
class DisconnectRequest(base: URI, body: DisconnectBody) : RequestSpec(base, SessionEndpoint.DISCONNECT, body)
class DisconnectFallbackRequest(base: URI, body: DisconnectFallbackBody) : RequestSpec(base, SessionEndpoint.DISCONNECT_FALLBACK, body)
class DataRequest(base: URI, body: DataQuery) : RequestSpec(base, SessionEndpoint.DATA, body)
class StatusRequest(base: URI, body: StatusQuery) : RequestSpec(base, SessionEndpoint.STATUS, body)
class ReopenRequest(base: URI, body: ReopenBody) : RequestSpec(base, SessionEndpoint.REOPEN, body)

/** Trades a one-time token, sent in a header, for the session's token. */
class TokenRequest(base: URI, oneTimeToken: String) : RequestSpec(base, SessionEndpoint.TOKEN, null) {
  /**
   * Stored once at construction by adding to the base headers, so the map holds both Content-Type
   * and X-One-Time-Token. With a duplicate key, plus keeps the right-hand value.
   */
  override val headers: Map<String, String> = super.headers + ("X-One-Time-Token" to oneTimeToken)
}
