// Stand-in for the product frontend's download and archive helpers (host code): downloads through
// java.net URLs (file: and loopback http: in this build), zip archives through java.util.zip.
package com.jetbrains.rider.utils

import com.intellij.openapi.diagnostic.Logger
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLConnection
import java.util.zip.ZipFile

interface DownloadStatusHandler {
  fun isCancelled(): Boolean
  fun reportProgress(totalSize: Long, currentSize: Long)
}

private fun open(url: String, authToken: String?, method: String = "GET"): URLConnection =
  URI(url).toURL().openConnection().apply {
    if (this is HttpURLConnection) {
      requestMethod = method
      authToken?.let { setRequestProperty("Authorization", "Bearer $it") }
    }
  }

/** Reachable when a HEAD request answers below 400 (any readable file for file: URLs). */
fun isUrlReachable(url: String, authToken: String?): Boolean = try {
  when (val connection = open(url, authToken, "HEAD")) {
    is HttpURLConnection -> connection.responseCode < 400
    else -> { connection.getInputStream().close(); true }
  }
} catch (e: IOException) { false }

/** The file is there and has the length the URL reports. */
fun isFileDownloadedAndConsistent(url: String, file: File, authToken: String?, logger: Logger): Boolean {
  if (!file.isFile) return false
  val length = try { open(url, authToken, "HEAD").contentLengthLong } catch (e: IOException) { logger.warn("Can't check $url: $e"); return false }
  return length >= 0 && length == file.length()
}

fun downloadUrlToFile(url: String, file: File, authToken: String?, handler: DownloadStatusHandler, retryCount: Int = 1) {
  var attempt = 0
  while (true) {
    try {
      val connection = open(url, authToken)
      val total = connection.contentLengthLong
      file.parentFile?.mkdirs()
      connection.getInputStream().use { input ->
        file.outputStream().use { output ->
          val buffer = ByteArray(64 * 1024)
          var done = 0L
          while (true) {
            if (handler.isCancelled()) throw IOException("Download of $url cancelled")
            val n = input.read(buffer)
            if (n < 0) break
            output.write(buffer, 0, n)
            done += n
            if (total > 0) handler.reportProgress(total, done)
          }
        }
      }
      return
    } catch (e: IOException) {
      if (++attempt >= retryCount) throw e
    }
  }
}

private fun ZipFile.fileEntries(excludeList: Collection<String>) =
  entries().asSequence().filter { !it.isDirectory && File(it.name).name !in excludeList }

/** The archive's file entries (folders and excluded names left out). */
fun getFilesCountFromArchive(archive: File, excludeList: Collection<String>): List<String> =
  ZipFile(archive).use { zip -> zip.fileEntries(excludeList).map { File(it.name).path }.sorted().toList() }

/** Extracts a zip archive; [skipTopFolder] drops the first path element of every entry. */
fun unarchive(archive: File, destination: File, excludeList: Collection<String>, handler: DownloadStatusHandler, skipTopFolder: Boolean = false) {
  ZipFile(archive).use { zip ->
    val entries = zip.fileEntries(excludeList).toList()
    entries.forEachIndexed { index, entry ->
      val relative = if (skipTopFolder) entry.name.substringAfter('/') else entry.name
      val target = File(destination, relative).canonicalFile
      require(target.path.startsWith(destination.canonicalPath)) { "Entry ${entry.name} leaves $destination" }
      target.parentFile.mkdirs()
      zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
      handler.reportProgress(entries.size.toLong(), index + 1L)
    }
  }
}
