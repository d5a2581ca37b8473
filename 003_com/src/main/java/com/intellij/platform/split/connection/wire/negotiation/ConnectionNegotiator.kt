package com.intellij.platform.split.connection.wire.negotiation

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.wire.transport.channel.ChannelSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.ByteBuffer

/** What the host answered the client's hello. */
sealed class NegotiationResult

/** The host refused the client ([reason]). */
class FailedResult(val reason: String) : NegotiationResult()

/** The host took the client: what it told of its runtime ([hostInfo]). */
class RuntimeState(val hostInfo: String) : NegotiationResult()

/**
 * The client's hello on a fresh session: one line `hello <client id> key=value...`, answered by one line,
 * `ok <host info>` or `fail <reason>`; null when the host closed the session without answering.
 */
object ConnectionNegotiator {
  suspend fun negotiate(clientId: ClientId, parameters: Map<String, String>, session: ChannelSession): NegotiationResult? = withContext(Dispatchers.IO) {
    val hello = (listOf("hello", clientId.value) + parameters.map { (k, v) -> "$k=$v" }).joinToString(" ") + "\n"
    val out = ByteBuffer.wrap(hello.toByteArray())
    while (out.hasRemaining()) session.transport.write(out)
    val answer = StringBuilder()
    val one = ByteBuffer.allocate(1)
    while (true) {
      one.clear()
      if (session.transport.read(one) < 0) return@withContext null
      val c = one.get(0).toInt().toChar()
      if (c == '\n') break
      answer.append(c)
    }
    val (word, rest) = answer.toString().let { it.substringBefore(' ') to it.substringAfter(' ', "") }
    if (word == "ok") RuntimeState(rest) else FailedResult(rest)
  }
}
