package com.jetbrains.rider.test

import com.intellij.openapi.project.Project
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.getUnloadedProjects

/**
 * A project component that, after a failed solution load, logs the projects that did not load, one per line.
 */
class ProblemsPrinter {
  fun printProblemsAfterLoad(project: Project) {
    val unloaded = getUnloadedProjects(project)
    if (unloaded.isEmpty()) return
    frameworkLogger.warn("Projects of '${project.name}' that were not loaded:\n" + unloaded.joinToString("\n") { "  ${it.name} (${it.url})" })
  }
}
