// Stand-in for the IDE platform's stack trace analysis (host code, not fetched): the filters that link stack trace
// lines, registered per project.
package com.intellij.unscramble

import com.intellij.execution.filters.Filter
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

object AnalyzeStacktraceUtil {
  /** Filters made for a project. */
  fun interface StacktraceFilterFactory {
    fun create(project: Project): Filter
  }

  class ProjectFilters(name: String) {
    val point = ExtensionPointName<StacktraceFilterFactory>(name)
    fun getExtensions(project: Project): List<Filter> = point.extensionList.map { it.create(project) }
  }

  @JvmField val EP_NAME = ProjectFilters("com.intellij.analyzeStacktraceFilter")
}
