package com.jetbrains.thinclient.actions.internal

import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.thinclient.diagnostics.ThinClientFileTransmission
import kotlinx.coroutines.future.await
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption

// The file steps of the internal transfer simulation.

/** A temporary file of [size] zero bytes. */
internal fun createFile(size: Long): Path = Files.createTempFile("transfer", ".bin").also { file ->
  Files.newByteChannel(file, StandardOpenOption.WRITE).use { it.position(maxOf(size - 1, 0)); if (size > 0) it.write(java.nio.ByteBuffer.wrap(byteArrayOf(0))) }
}

internal fun deleteFile(file: Path) {
  Files.deleteIfExists(file)
}

/** Waits for the backend's file of [request]; null if it sent none. */
internal suspend fun receiveFile(service: ThinClientFileTransmission, request: FileTransmissionRequest): Path? = service.receiveFileAsync(request).await()
