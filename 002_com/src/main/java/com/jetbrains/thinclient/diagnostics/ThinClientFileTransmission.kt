package com.jetbrains.thinclient.diagnostics

import com.jetbrains.rd.ide.model.FileTransmissionRequest
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

/**
 * The frontend's file transfers with its backend, by request: a file sent for a request is read and handed to the
 * backend's side ([sent]); a file the backend sends for a request is awaited ([receiveFileAsync]) until it arrives ([accept]).
 */
class ThinClientFileTransmission {
  val sent = ConcurrentHashMap<FileTransmissionRequest, ByteArray>()
  private val incoming = ConcurrentHashMap<FileTransmissionRequest, CompletableFuture<Path?>>()

  fun sendFileAsync(file: Path, request: FileTransmissionRequest): CompletableFuture<Unit> =
    CompletableFuture.supplyAsync { sent[request] = Files.readAllBytes(file) }

  fun receiveFileAsync(request: FileTransmissionRequest): CompletableFuture<Path?> = incoming.computeIfAbsent(request) { CompletableFuture() }

  /** The backend's file for [request] arrived ([bytes]; null: it sent none). */
  fun accept(request: FileTransmissionRequest, bytes: ByteArray?) {
    receiveFileAsync(request).complete(bytes?.let { Files.write(Files.createTempFile("transfer-${request.uuid}", ".bin"), it) })
  }
}
