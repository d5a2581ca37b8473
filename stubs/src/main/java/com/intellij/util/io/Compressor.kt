// Stand-in for the IDE platform's archive writer (host code, not fetched): a zip file that entries are added to.
package com.intellij.util.io

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

abstract class Compressor : AutoCloseable {
  abstract fun addFile(entryName: String, content: ByteArray)

  class Zip(file: File) : Compressor() {
    private val out = ZipOutputStream(FileOutputStream(file))

    override fun addFile(entryName: String, content: ByteArray) {
      out.putNextEntry(ZipEntry(entryName))
      out.write(content)
      out.closeEntry()
    }

    override fun close() = out.close()
  }
}
