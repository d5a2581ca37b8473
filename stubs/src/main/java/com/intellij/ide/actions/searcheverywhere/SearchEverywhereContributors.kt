// Stand-in for the IDE platform's Search Everywhere contributors (host code, not fetched): a contributor
// finds items for a pattern in the project of its action event and hands each to the consumer with a
// weight; files are matched by name under the project folder, classes and symbols by the contributor's
// modules.
package com.intellij.ide.actions.searcheverywhere

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

class FoundItemDescriptor<T>(val item: T, val weight: Int)

/** A source of items for one contributor (the product's modules plug in here). */
interface SearchEverywhereContributorModule {
  fun search(project: Project, pattern: String, indicator: EmptyProgressIndicator): List<Any>
}

abstract class AbstractGotoSEContributor(protected val event: AnActionEvent) : Disposable {
  @Volatile var isDisposed: Boolean = false
    private set

  protected val project: Project get() = event.getData("project") as? Project ?: error("no project in the action event")

  protected abstract fun find(pattern: String, indicator: EmptyProgressIndicator): List<Any>

  /** Items are weighted by match quality: exact name 3, prefix 2, anywhere 1. */
  fun fetchWeightedElements(pattern: String, indicator: EmptyProgressIndicator, consumer: (FoundItemDescriptor<Any>) -> Unit) {
    check(!isDisposed) { "contributor is disposed" }
    for (item in find(pattern, indicator)) {
      indicator.checkCanceled()
      val name = item.toString()
      val weight = when {
        name.equals(pattern, ignoreCase = true) -> 3
        name.startsWith(pattern, ignoreCase = true) -> 2
        else -> 1
      }
      consumer(FoundItemDescriptor(item, weight))
    }
  }

  override fun dispose() { isDisposed = true }
}

class FileSearchEverywhereContributor(event: AnActionEvent) : AbstractGotoSEContributor(event) {
  override fun find(pattern: String, indicator: EmptyProgressIndicator): List<Any> =
    File(project.basePath!!).walkTopDown().filter { it.isFile && it.name.contains(pattern, ignoreCase = true) }
      .sortedBy { it.path }.map { VirtualFile(it) }.toList()
}

class ClassSearchEverywhereContributor(event: AnActionEvent, val modules: List<SearchEverywhereContributorModule>) : AbstractGotoSEContributor(event) {
  override fun find(pattern: String, indicator: EmptyProgressIndicator): List<Any> = modules.flatMap { it.search(project, pattern, indicator) }
}

class SymbolSearchEverywhereContributor(event: AnActionEvent, val modules: List<SearchEverywhereContributorModule>) : AbstractGotoSEContributor(event) {
  override fun find(pattern: String, indicator: EmptyProgressIndicator): List<Any> = modules.flatMap { it.search(project, pattern, indicator) }
}

/** A tab of Search Everywhere: finds items for a pattern, renders them and acts on the chosen one. */
interface SearchEverywhereContributor<T> {
  fun fetchElements(pattern: String, progressIndicator: com.intellij.openapi.progress.ProgressIndicator, consumer: com.intellij.util.Processor<in T>)
  fun getSearchProviderId(): String
  fun getGroupName(): String
  fun getFullGroupName(): String = getGroupName()
  fun getSortWeight(): Int
  fun showInFindResults(): Boolean
  fun isShownInSeparateTab(): Boolean = false
  fun processSelectedItem(selected: T, modifiers: Int, searchText: String): Boolean
  fun getElementsRenderer(): javax.swing.ListCellRenderer<in T>
  fun getActions(onChanged: Runnable): List<com.intellij.openapi.actionSystem.AnAction> = emptyList()
}

fun interface SearchEverywhereContributorFactory<T> {
  fun createContributor(initEvent: AnActionEvent): SearchEverywhereContributor<T>
}

/** The "include non-project items" check box of a tab. */
abstract class CheckBoxSearchEverywhereToggleAction(text: String) : com.intellij.openapi.actionSystem.ToggleAction(text) {
  abstract fun isEverywhere(): Boolean
  abstract fun setEverywhere(state: Boolean)
  override fun isSelected(e: AnActionEvent): Boolean = isEverywhere()
  override fun setSelected(e: AnActionEvent, state: Boolean) = setEverywhere(state)
}
