package com.intellij.cwm.http

import com.intellij.openapi.diagnostic.Logger
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.jetbrains.codeWithMe.protocol.DataQuery
import com.jetbrains.codeWithMe.protocol.DataReply
import com.jetbrains.codeWithMe.protocol.ProtocolCodec
import com.jetbrains.codeWithMe.protocol.StatusQuery
import com.jetbrains.codeWithMe.protocol.StatusReply
import com.jetbrains.codeWithMe.protocol.TokenReply
import com.jetbrains.codeWithMe.protocol.Transport
import java.net.HttpURLConnection
import java.net.URI
import kotlin.reflect.KClass

/** Where the session server is, and what the client holds of the session. */
open class SessionParams(val url: String)

/** A session joined with its id and token. */
class ConnectedSession(url: String, val clientId: String, val token: String) : SessionParams(url)

/** A session known by a token that one-time tokens are traded against. */
class TokenSession(url: String, val token: String) : SessionParams(url)

/** The answer of a request that carries no body. */
class VoidResponse

class SessionNotFoundException(message: String, cause: Throwable) : RuntimeException(message, cause)

/** The session server's calls. */
interface SessionApi {
  fun connect(transport: Transport, connectionClientId: String, connectedClientMoniker: String?, connectedUserSubject: String?)
  fun disconnect(transport: Transport, connectionTimeMs: Long, disconnectReason: String, connectionClientId: String,
                 disconnectedClientMoniker: String?, disconnectedUserSubject: String?)
  fun requestData(request: DataQuery): DataReply
  fun requestStatus(request: StatusQuery): StatusReply
  fun reopen()
  fun authenticate(oneTimeToken: String): TokenReply
}

/** Reads a server answer with the codec; an answer of 400 or more is an [ErrorHttpResponseException]. */
class InvokeHandler(private val codec: ProtocolCodec) {
  fun <T : Any> handle(code: Int, bytes: ByteArray, type: KClass<T>): T {
    if (code >= HttpURLConnection.HTTP_BAD_REQUEST) throw ErrorHttpResponseException(code, bytes.decodeToString())
    @Suppress("UNCHECKED_CAST")
    return if (type == VoidResponse::class) VoidResponse() as T else codec.decode(bytes, type)
  }

  fun encode(body: Any?): ByteArray = codec.encode(body)
}

/** Sends the requests of a session client over HTTP. */
abstract class AbstractSessionClient(private val params: SessionParams) {
  abstract val uri: URI

  protected fun sessionToken(): String? = when (params) {
    is ConnectedSession -> params.token
    is TokenSession -> params.token
    else -> null
  }

  /** Sends one request; returns the decoded answer with its HTTP code. */
  protected fun <T : Any> sendRequest(name: String, uri: URI, method: String, body: Any?, headers: Map<String, String>,
                                      handler: InvokeHandler, type: KClass<T>, args: Map<String, String>): Pair<T, Int> {
    val query = args.entries.joinToString("&") { "${it.key}=${java.net.URLEncoder.encode(it.value, Charsets.UTF_8)}" }
    val target = if (query.isEmpty()) uri else URI("$uri?$query")
    LOG.debug("$name -> $target")
    val connection = target.toURL().openConnection() as HttpURLConnection
    try {
      connection.requestMethod = method
      headers.forEach(connection::setRequestProperty)
      connection.doOutput = true
      connection.outputStream.use { it.write(handler.encode(body)) }
      val code = connection.responseCode
      val bytes = (if (code >= HttpURLConnection.HTTP_BAD_REQUEST) connection.errorStream else connection.inputStream)?.use { it.readBytes() } ?: ByteArray(0)
      return handler.handle(code, bytes, type) to code
    }
    finally {
      connection.disconnect()
    }
  }

  companion object {
    @JvmStatic
    protected val LOG: Logger = Logger.getInstance(AbstractSessionClient::class.java)
  }
}
