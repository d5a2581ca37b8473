package com.jetbrains.dotTrace.ai.junie

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.extension
import kotlin.io.path.isRegularFile

/**
 * The profiler's side of the assistant: the tools an agent task calls by name. Each tool works on the
 * profiler snapshots of the project's folder; the answer names the snapshots the tool input asks about
 * (all of them when the input names none).
 */
@Service(Service.Level.PROJECT)
class DotTraceAiHost(private val project: Project) {
  companion object {
    private val snapshotExtensions = setOf("dtp", "dtt", "dmw", "nettrace")

    fun getInstance(project: Project): DotTraceAiHost = project.service<DotTraceAiHost>()
  }

  fun snapshots(): List<Path> {
    val base = project.basePath?.let { Paths.get(it) } ?: return emptyList()
    if (!Files.isDirectory(base)) return emptyList()
    return Files.walk(base).use { paths ->
      paths.filter { it.isRegularFile() && it.extension.lowercase() in snapshotExtensions }.sorted().toList()
    }
  }

  suspend fun callTool(toolName: String, toolInput: String): String {
    val all = snapshots()
    val asked = all.filter { toolInput.contains(it.fileName.toString()) }.ifEmpty { all }
    if (asked.isEmpty()) return "$toolName: no snapshots in ${project.name}"
    return "$toolName: ${asked.size} snapshot(s) in ${project.name}: " + asked.joinToString(", ") { it.fileName.toString() }
  }
}
