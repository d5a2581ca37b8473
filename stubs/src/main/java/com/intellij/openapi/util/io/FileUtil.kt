// Stand-in for the IDE platform's FileUtil (host code): the called file helpers.
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
  /** A new empty file named prefix<random>suffix in [dir] (made if missing); kept after exit unless [deleteOnExit]. */
  @JvmStatic
  @JvmOverloads
  fun createTempFile(dir: java.io.File, prefix: String, suffix: String?, create: Boolean = true, deleteOnExit: Boolean = true): java.io.File {
    dir.mkdirs()
    val file = java.io.File.createTempFile(prefix.padEnd(3, '_'), suffix, dir)
    if (!create) file.delete()
    if (deleteOnExit) file.deleteOnExit()
    return file
  }

  /** Files under [dir] whose names match [pattern]. */
  @JvmStatic
  fun findFilesByMask(pattern: java.util.regex.Pattern, dir: java.io.File): List<java.io.File> =
    dir.walkTopDown().filter { it.isFile && pattern.matcher(it.name).matches() }.toList()
  @JvmStatic fun filesEqual(a: File?, b: File?): Boolean =
    if (a == null || b == null) a === b else a.absoluteFile.normalize() == b.absoluteFile.normalize()

  @JvmStatic fun delete(file: File): Boolean = file.deleteRecursively()

  /** A new temporary file in the system's temporary folder. */
  @JvmStatic fun createTempFile(prefix: String, suffix: String?, deleteOnExit: Boolean): File =
    File.createTempFile(prefix, suffix).also { if (deleteOnExit) it.deleteOnExit() }

  /** [name] with characters that are not safe in file names replaced by '_'. */
  @JvmStatic fun sanitizeFileName(name: String): String = name.replace(Regex("[^\\w.-]"), "_")

  /** Copies the folder's content into [toDir] (created when missing), overwriting files. */
  @JvmStatic fun copyDir(fromDir: File, toDir: File) {
    toDir.mkdirs()
    fromDir.copyRecursively(toDir, overwrite = true)
  }
}
