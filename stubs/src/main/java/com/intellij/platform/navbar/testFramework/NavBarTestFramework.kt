// Stand-in for the IDE test framework's navigation bar helpers (host code, not fetched): the navigation bar
// items for a data context: the project, then each folder from the project folder down to the context's file.
package com.intellij.platform.navbar.testFramework

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import java.io.File

suspend fun dumpContextModel(dataContext: DataContext, project: Project): List<String> {
  val file = CommonDataKeys.EDITOR.getData(dataContext)?.virtualFile?.ioFile?.absoluteFile ?: return listOf(project.name)
  val root = project.basePath?.let { File(it).absoluteFile }
  val path = generateSequence(file) { it.parentFile }.takeWhile { it != root }.toList().reversed()
  return listOf(project.name) + path.map { it.name }
}
