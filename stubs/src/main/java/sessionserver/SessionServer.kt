// Stand-in for the outside collaboration session server (not fetched): a loopback HTTP server that
// keeps sessions with their token, connected clients, status, data and reopen count. Bodies are JSON;
// the address comes from the setting cwm.session.server.address (default 127.0.0.1:0, a free port).
package sessionserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class SessionServer private constructor(private val server: HttpServer) : AutoCloseable {
  class Session(val id: String, val token: String) {
    val clients: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val data = ConcurrentHashMap<String, String>()
    @Volatile var reopened = 0
    @Volatile var closed = false
  }

  private val gson = Gson()
  private val sessions = ConcurrentHashMap<String, Session>()
  private val oneTimeTokens = ConcurrentHashMap<String, String>()

  val url: String get() = "http://${server.address.hostString}:${server.address.port}"

  fun openSession(data: Map<String, String> = emptyMap()): Session =
    Session(UUID.randomUUID().toString(), UUID.randomUUID().toString()).also { it.data.putAll(data); sessions[it.id] = it }

  fun session(id: String): Session? = sessions[id]

  /** A token that [handle] "token" trades once for the session's token. */
  fun issueOneTimeToken(session: Session): String = UUID.randomUUID().toString().also { oneTimeTokens[it] = session.id }

  fun closeSession(id: String) {
    sessions[id]?.closed = true
  }

  private fun handle(exchange: HttpExchange) {
    exchange.use {
      val path = exchange.requestURI.path.trim('/').substringAfterLast('/')
      val body = exchange.requestBody.readBytes().decodeToString().ifBlank { "{}" }
      val json = gson.fromJson(body, JsonObject::class.java)
      val (code, reply) = try { answer(path, json, exchange) } catch (e: IllegalArgumentException) { 400 to mapOf("error" to e.message) }
      val bytes = gson.toJson(reply).encodeToByteArray()
      exchange.responseHeaders.add("Content-Type", "application/json")
      exchange.sendResponseHeaders(code, bytes.size.toLong())
      exchange.responseBody.write(bytes)
    }
  }

  private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.let {
    if (it.isJsonObject) it.asJsonObject.get("value")?.asString else it.asString
  }

  private fun answer(path: String, json: JsonObject, exchange: HttpExchange): Pair<Int, Any> {
    if (path == "token") {
      val oneTime = exchange.requestHeaders.getFirst("X-One-Time-Token") ?: json.str("token")
      val id = oneTime?.let(oneTimeTokens::remove) ?: return 401 to mapOf("error" to "token refused")
      return 200 to mapOf("sessionId" to id, "token" to sessions.getValue(id).token)
    }
    val id = json.str("sessionId") ?: return 400 to mapOf("error" to "no session id")
    val session = sessions[id] ?: return 404 to mapOf("error" to "no session $id")
    val token = json.str("sessionToken") ?: json.str("authTicket")
    if (token != session.token) return 403 to mapOf("error" to "wrong session token")
    return when (path) {
      "connect", "connect-fallback" -> {
        if (session.closed) return 410 to mapOf("error" to "session closed")
        session.clients.add(json.str("clientId") ?: throw IllegalArgumentException("no client id"))
        200 to emptyMap<String, String>()
      }
      "disconnect", "disconnect-fallback" -> {
        session.clients.remove(json.str("clientId"))
        200 to emptyMap<String, String>()
      }
      "status" -> 200 to mapOf("sessionId" to id, "open" to !session.closed, "clients" to session.clients.size, "reopened" to session.reopened)
      "data" -> {
        val key = json.str("key") ?: throw IllegalArgumentException("no key")
        200 to mapOf("key" to key, "value" to session.data[key])
      }
      "reopen" -> {
        session.closed = false
        session.reopened++
        200 to emptyMap<String, String>()
      }
      else -> 404 to mapOf("error" to "no endpoint $path")
    }
  }

  override fun close() = server.stop(0)

  companion object {
    const val ADDRESS_SETTING = "cwm.session.server.address"

    /** Starts the server on the loopback address of the setting. */
    @JvmStatic
    fun start(): SessionServer {
      val address = System.getProperty(ADDRESS_SETTING, "127.0.0.1:0")
      val host = address.substringBeforeLast(':')
      require(java.net.InetAddress.getByName(host).isLoopbackAddress) { "the session server stand-in runs on loopback only: $address" }
      val http = HttpServer.create(InetSocketAddress(host, address.substringAfterLast(':').toInt()), 0)
      val server = SessionServer(http)
      http.createContext("/") { server.handle(it) }
      http.start()
      return server
    }
  }
}
