// Stand-in for the remote-development platform's file transmission between host and client (host code, not
// fetched): per session, files sent are kept under their request id until the other end receives them (into a
// temporary folder); a log that was never sent cannot be received.
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

class LogTransmissionException(message: String) : Exception(message)

class FileTransmissionService(private val session: ClientAppSession) {
  private val sent = ConcurrentHashMap<UUID, ByteArray>()

  /** Sends [file] under [request]'s id; completes with the id once the content is handed over. */
  fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<UUID> =
    CompletableFuture.supplyAsync { sent[request.uuid] = file.readBytes(); request.uuid }

  /** Receives the file sent under [id] into a new temporary folder. */
  fun receiveFile(id: UUID, description: String): File {
    val bytes = sent.remove(id) ?: throw LogTransmissionException("nothing was sent under $id by $description")
    val dir = Files.createTempDirectory("transmission")
    return dir.resolve("$id.zip").toFile().also { it.writeBytes(bytes) }
  }

  companion object {
    @JvmStatic
    fun getInstance(session: ClientAppSession): FileTransmissionService = session.getService(FileTransmissionService::class.java)
  }
}

/** Deletes this file and, when it is in a temporary folder of its own, that folder. */
fun Path.deleteTempDirectory() {
  val parent = parent
  Files.deleteIfExists(this)
  if (parent != null && parent.fileName.toString().startsWith("transmission") && Files.list(parent).use { it.count() } == 0L) Files.delete(parent)
}
