// Stand-in for the IDE platform's project opener (host code, not fetched): opens a folder as a project named
// after the folder; an opened folder is opened once and the same project is returned again.
package com.intellij.ide.impl

import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

object ProjectUtil {
  private val open = ConcurrentHashMap<Path, Project>()

  /** Null when the path is not a folder, as the host gives no project then. */
  suspend fun openOrImportAsync(file: Path): Project? {
    val dir = file.toAbsolutePath().normalize()
    if (!Files.isDirectory(dir)) return null
    return open.computeIfAbsent(dir) { Project(it.fileName.toString(), it.toString()) }
  }
}
