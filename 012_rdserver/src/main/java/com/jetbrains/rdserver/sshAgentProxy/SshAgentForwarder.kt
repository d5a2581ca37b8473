/*
 * Runs a local SSH agent endpoint, a Unix domain socket or a Windows named pipe, on a daemon
 * thread and answers agent requests by forwarding identity listing and signing to a remote agent
 * connection. start() launches the thread and suspends until the endpoint opens or fails.
 * startForwarding accepts connections one at a time, processAcceptedIPC splits each connection
 * into length-prefixed frames, and processIncomingMessage answers each frame with one
 * length-prefixed reply. The lazily created agentIpc is shared by the thread, close() and the
 * lifetime's termination handler, and a ClosedChannelException is what ends the accept loop.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.SystemInfoRt
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.annotations.TestOnly
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.nio.channels.ClosedChannelException
import kotlin.concurrent.thread

class SshAgentForwarder(val lifetime: Lifetime, private val sshRemoteAgentProxy: SshAgentConnection, private val ipcKeyToReuse: String?) {
  companion object {

    private val logger = logger<SshAgentForwarder>()

    /**
     * Chosen once when the companion is initialised; on any OS other than Unix or Windows that
     * initialisation fails, so the class cannot be used there.
     */
    val ipcFactory: SshAgentIpcFactory = when {
      SystemInfoRt.isUnix -> UnixDomainSocketAgentIpcFactory()
      SystemInfoRt.isWindows -> WindowsNamedPipeSshAgentIpcFactory()
      else -> error("Unknown operating system")
    }
  }

  init {
    // Ending the lifetime closes the IPC; a failure there is logged rather than thrown out of the
    // termination callback.
    lifetime.onTermination {
      runCatching {
        close()
      }.getOrLogException(logger)
    }
  }

  /**
   * A supplied key is reused only if the factory reports nothing exists under it; a null key or
   * one already taken gets a freshly generated key.
   */
  val ipcKey: String by lazy {
    ipcKeyToReuse
      ?.takeIf { !ipcFactory.exists(it) }
      ?: ipcFactory.generateKey()
  }

  /**
   * Created on first access, which is either open() in the forwarding thread or close(); calling
   * close() before start() therefore creates the IPC only to close it.
   */
  private val agentIpc by lazy {
    ipcFactory.create(ipcKey)
  }

  @TestOnly
  fun getSshAgentIpc(): SshAgentIpc = agentIpc
  /**
   * Completed by the forwarding thread once open() succeeds, or exceptionally if the thread fails
   * first; start() awaits it. A failure after completion no longer changes it.
   */
  private val agentStarted = CompletableDeferred<Unit>()

  /**
   * Created unstarted so start() controls when listening begins; as a daemon it does not keep the
   * JVM alive.
   */
  private val forwardingThread = thread(start = false, name = "SshAgent forwarding thread", isDaemon = true) {
    try {
      startForwarding()
    }
    catch (e: Throwable) {
      logger.error("SshAgent forwarding thread", e)
    }
  }

  private fun startForwarding() {
    try {
      agentIpc.open()
      agentStarted.complete(Unit)
      logger.info("Proxy SshAgent Server started.")
      // Each accepted connection is served to completion before the next accept, so clients are
      // handled one after another.
      while (lifetime.isAlive && agentIpc.isOpen) {
        try {
          agentIpc.accept().use { streams ->
            logger.info("Accept new connection with agent")
            try {
              processAcceptedIPC(streams)
            }
            catch (e: ClosedChannelException) {
              // Rethrown so the outer catch breaks the loop; any other error ends only this
              // connection.
              throw e
            }
            catch (e: Throwable) {
              logger.error("Errors when processing client's ssh-agent connection", e)
            }
          }
        }
        catch (e: ClosedChannelException) {
          logger.info("Did not accept new connection for IPC ${agentIpc.key} due to ${e.message}")
          break
        }
      }
    }
    catch (e: IOException) {
      agentStarted.completeExceptionally(e)
      logger.error("Error when listening on SSH agent socket", e)
    }
    catch (e: Throwable) {
      agentStarted.completeExceptionally(e)
      logger.error("Errors when processing client's ssh-agent connection", e)
    }
    finally {
      // Close then cleanup always run, whether the loop ended normally or by an exception.
      try {
        agentIpc.close()
      }
      catch (e: IOException) {
        logger.error("Error when closing the socket", e)
      }
      logger.trace("Cleaned up IPC for client's ssh-agent connection ${agentIpc.key}")
      try {
        // cleanup is best-effort only, it shouldn't crash the thread
        agentIpc.cleanup()
      }
      catch (e: Throwable) {
        logger.warn("Error occurred in agentIpc.cleanup: ${e.message}")
      }
    }
  }

  private fun processAcceptedIPC(streams: SshAgentIpc.Streams) {
    DataInputStream(streams.inputStream).use { inputStream ->
      DataOutputStream(streams.outputStream).use { outputStream ->
        try {
          // Each frame is a 4-byte big-endian length followed by that many bytes, for example
          // length 1 then the single type byte of an identities request.
          while (true) {
            val incomingMessageLength = inputStream.readInt()
            if (logger.isTraceEnabled) {
              logger.trace("Incoming message len: $incomingMessageLength")
            }
            val incomingMessageBytes = inputStream.readNBytes(incomingMessageLength)
            DataInputStream(ByteArrayInputStream(incomingMessageBytes)).use { incomingMessageStream ->
              processIncomingMessage(incomingMessageStream, outputStream)
            }
          }
        }
        catch (e: EOFException) {
          // The client closing its end surfaces as EOFException from readInt and ends this
          // connection quietly.
          logger.info("Connection to the agent broken")
        }
        catch (e: ClosedChannelException) {
          logger.info("Client disconnected")
          throw e
        }
        catch (e: Throwable) {
          logger.error("Error when processing message from the agent", e)
        }
      }
    }
  }

  private fun processIncomingMessage(incomingMessageStream: DataInputStream, dataOutputStream: DataOutputStream) {
    // The first byte selects the request type; the reply is built in memory so its length is known
    // before the prefix is written.
    val code = incomingMessageStream.readByte()
    val baos = ByteArrayOutputStream()
    val outputMessageStream = DataOutputStream(baos)

    when (code) {
      SSH_AGENT_COMMAND.SSH_AGENTC_EXTENSION.value -> {
        if (logger.isTraceEnabled) {
          logger.trace("SSH_AGENTC_EXTENSION")
        }
        // The name is a uint32 length plus UTF-8 bytes; no extension is supported, so the answer
        // is always a failure byte.
        val extensionName = String(incomingMessageStream.readNBytes(incomingMessageStream.readInt()), Charsets.UTF_8)
        if (logger.isTraceEnabled) {
          logger.trace("Extension name: $extensionName")
        }
        outputMessageStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
      }

      SSH_AGENT_COMMAND.SSH_AGENTC_REQUEST_IDENTITIES.value -> {
        if (logger.isTraceEnabled) {
          logger.trace("SSH_AGENTC_REQUEST_IDENTITIES")
        }
        // If the backend cannot be reached the client gets an empty identity list instead of a
        // failure reply.
        val identities = try {
          sshRemoteAgentProxy.requestIdentities(RequestIdentitiesArg(agentIpc.requesterProcessInfo))
        } catch(exc: Throwable) {
          logger.warn("Could not ask backend for SSH identities.", exc)
          emptyList()
        }
        if (logger.isTraceEnabled) {
          logger.trace("Remote RS returned identities")
        }
        outputMessageStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_IDENTITIES_ANSWER.value.toInt())
        // Body layout: type byte, key count, then for each key a length-prefixed blob and a
        // length-prefixed comment; one key with a 51-byte blob and 1-byte comment gives
        // 1+4+4+51+4+1 = 65 bytes.
        outputMessageStream.writeInt(identities.size) // number of keys in response
        for ((keyBlob, comment) in identities) {
          outputMessageStream.writeInt(keyBlob.size)
          outputMessageStream.write(keyBlob)
          outputMessageStream.writeInt(comment.size)
          outputMessageStream.write(comment)
        }
      }

      SSH_AGENT_COMMAND.SSH_AGENTC_SIGN_REQUEST.value -> {
        if (logger.isTraceEnabled) {
          logger.trace("SSH_AGENTC_SIGN_REQUEST")
        }
        // The request carries a length-prefixed key blob, length-prefixed data and uint32 flags;
        // an exception from sign() is not caught here and ends the connection in
        // processAcceptedIPC.
        val blobLength = incomingMessageStream.readInt()
        val keyBlob = incomingMessageStream.readNBytes(blobLength)
        val dataLength = incomingMessageStream.readInt()
        val data = incomingMessageStream.readNBytes(dataLength)
        val flags = incomingMessageStream.readInt().toUInt()
        val remoteSshAgentSignResponse = sshRemoteAgentProxy.sign(
          SignRequestArg(keyBlob, data, flags, agentIpc.requesterProcessInfo, null)
        )

        if (logger.isTraceEnabled) {
          logger.trace("Remote RS returned sign")
        }
        when(remoteSshAgentSignResponse){
          is SuccessSignRequestResult -> {
            if (logger.isTraceEnabled) {
              logger.trace("Remote ssh-agent return singed data")
            }
            // The signature is sent as one length-prefixed string after the response type byte.
            outputMessageStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_SIGN_RESPONSE.value.toInt())
            outputMessageStream.writeInt(remoteSshAgentSignResponse.signature.size)
            outputMessageStream.write(remoteSshAgentSignResponse.signature)
          }
          is FailureSignRequestResult -> {
            if (logger.isTraceEnabled) {
              logger.trace("Remote ssh-agent return error on sign request")
            }
            outputMessageStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
          }
        }
      }

      else -> {
        if (logger.isTraceEnabled) {
          logger.trace("Received unknown/unsupported message from RD agent: $code")
        }
        outputMessageStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
      }
    }
    val outputMessageBytesArray = baos.toByteArray()
    // A failure reply is written as length 1 followed by one byte, five bytes in total.
    dataOutputStream.writeInt(outputMessageBytesArray.size)
    dataOutputStream.write(outputMessageBytesArray)
  }

  suspend fun start() {
    if (!forwardingThread.isAlive) {
      forwardingThread.start()
      // the thread starts the rd agent
      agentStarted.await()
    } else {
      throw IllegalArgumentException("Can not start the forwarder thread, it is already started")
    }
  }

  fun waitFor(timeoutMs: Long) {
    // Waits at most timeoutMs for the thread to finish; as with Thread.join, 0 waits indefinitely.
    forwardingThread.join(timeoutMs)
  }

  fun isAlive() = forwardingThread.isAlive

  @Throws(IOException::class)
  fun close() {
    agentIpc.close()
  }
}
