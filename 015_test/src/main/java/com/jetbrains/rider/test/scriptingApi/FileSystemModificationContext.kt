/*
 * Builds files relative to a base directory and records each in a set, so repeated paths are kept
 * once.
 */
package com.jetbrains.rider.test.scriptingApi

import java.io.File

class FileSystemModificationContext {
  val affectedFiles = HashSet<File>()

  fun withIOFile(baseFile: File, relativePath: String): File {
    val newIOFile = File(baseFile, relativePath)
    affectedFiles += newIOFile
    return newIOFile
  }
}
