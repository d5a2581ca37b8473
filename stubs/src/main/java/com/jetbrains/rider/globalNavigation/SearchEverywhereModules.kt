// Stand-in for the product's Search Everywhere modules (host code, not fetched): the stand-in backend
// finds C# declarations in the project's .cs files: types (class, struct, interface, enum, record) for
// the class module, and types and methods for the symbol module; the container is the enclosing
// namespace, or the file name without one.
package com.jetbrains.rider.globalNavigation

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorModule
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import com.jetbrains.rdclient.gotoType.SearchItemData
import java.io.File

private val namespaceDeclaration = Regex("""\bnamespace\s+([\w.]+)""")
private val typeDeclaration = Regex("""\b(?:class|struct|interface|enum|record)\s+(\w+)""")
private val methodDeclaration = Regex("""\b(?:public|private|protected|internal|static|void|async|override|virtual)\s+(?:[\w<>\[\],?]+\s+)*(\w+)\s*\(""")

private fun declarations(project: Project, pattern: String, indicator: EmptyProgressIndicator, kinds: List<Regex>): List<Any> =
  File(project.basePath!!).walkTopDown().filter { it.isFile && it.extension == "cs" }.sortedBy { it.path }.flatMap { file ->
    indicator.checkCanceled()
    val text = file.readText()
    val container = namespaceDeclaration.find(text)?.groupValues?.get(1) ?: file.name
    kinds.flatMap { kind -> kind.findAll(text).map { it.groupValues[1] } }.distinct()
      .filter { it.contains(pattern, ignoreCase = true) }
      .map { ProtocolNavigationItem(SearchItemData(it, "in $container")) }
  }.toList()

class RiderClassSearchEverywhereContributorModule(val event: AnActionEvent) : SearchEverywhereContributorModule {
  override fun search(project: Project, pattern: String, indicator: EmptyProgressIndicator) = declarations(project, pattern, indicator, listOf(typeDeclaration))
}

class RiderSymbolSearchEverywhereContributorModule(val event: AnActionEvent) : SearchEverywhereContributorModule {
  override fun search(project: Project, pattern: String, indicator: EmptyProgressIndicator) = declarations(project, pattern, indicator, listOf(typeDeclaration, methodDeclaration))
}
