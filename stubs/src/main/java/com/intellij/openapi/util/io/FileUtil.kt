// Stand-in for the IDE platform's FileUtil (host code): the called file helpers.
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
  @JvmStatic fun filesEqual(a: File?, b: File?): Boolean =
    if (a == null || b == null) a === b else a.absoluteFile.normalize() == b.absoluteFile.normalize()

  @JvmStatic fun delete(file: File): Boolean = file.deleteRecursively()

  /** Copies the folder's content into [toDir] (created when missing), overwriting files. */
  @JvmStatic fun copyDir(fromDir: File, toDir: File) {
    toDir.mkdirs()
    fromDir.copyRecursively(toDir, overwrite = true)
  }
}
