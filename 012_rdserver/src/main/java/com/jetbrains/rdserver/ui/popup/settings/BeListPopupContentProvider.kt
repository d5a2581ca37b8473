package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.util.Consumer
import com.intellij.util.Function
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree

/** What a backend popup shows; it also sets what it needs in the popup's settings. */
interface BePopupContentProvider {
  fun modifySettings(settings: BePopupSettings)
}

/**
 * The content of a chooser popup: the items of a list, table or tree, the callbacks to run when the client
 * selects or chooses items, and how the items are filtered.
 */
class BeListPopupContentProvider<T> private constructor(val chooser: JComponent, private val items: () -> List<Any?>) : BePopupContentProvider {
  constructor(table: JTable) : this(table, { (0 until table.rowCount).map { row -> (0 until table.columnCount).map { table.getValueAt(row, it) } } })
  constructor(list: JList<T>) : this(list, { (0 until list.model.size).map { list.model.getElementAt(it) } })
  constructor(tree: JTree) : this(tree, { (0 until tree.rowCount).map { tree.getPathForRow(it).lastPathComponent } })

  private var itemChosen: Consumer<in T>? = null
  private var itemsChosen: Consumer<in MutableSet<out T>>? = null
  private var chosenRunnable: Runnable? = null
  private var itemSelected: Consumer<in T>? = null
  private var namer: Function<in T, String>? = null
  var filterAlwaysVisible = false; private set
  var autoSelectIfEmpty = false; private set
  var scrollToPreselectedValue = false; private set
  var closeOnEnter = true; private set
  var autoselectOnMove = true; private set
  var font: Font? = null; private set

  override fun modifySettings(settings: BePopupSettings) { settings.setResizable(true) }

  fun setItemChosenCallBack(callback: Consumer<in T>) { itemChosen = callback }
  fun setItemsChosenCallBack(callback: Consumer<in MutableSet<out T>>) { itemsChosen = callback }
  fun setItemChosenRunnable(runnable: Runnable) { chosenRunnable = runnable }
  fun setItemSelectedCallback(callback: Consumer<in T>?) { itemSelected = callback }
  fun setNamerForFiltering(namer: Function<in T, String>?) { this.namer = namer }
  fun setFilterAlwaysVisible(state: Boolean) { filterAlwaysVisible = state }
  fun setAutoSelectIfEmpty(state: Boolean) { autoSelectIfEmpty = state }
  fun setShouldScrollToPreselectedValue(state: Boolean) { scrollToPreselectedValue = state }
  fun setFont(font: Font?) { this.font = font }
  fun setCloseOnEnter(state: Boolean) { closeOnEnter = state }
  fun setAutoselectOnMove(state: Boolean) { autoselectOnMove = state }

  /** The items as the client shows them: named by the filtering namer, else by their text. */
  @Suppress("UNCHECKED_CAST")
  fun presentations(): List<String> = items().map { item -> namer?.`fun`(item as T) ?: item.toString() }

  /** The client selected the item at [index]. */
  @Suppress("UNCHECKED_CAST")
  fun itemSelected(index: Int) { itemSelected?.consume(items()[index] as T) }

  /** The client chose the items at [indices]: the chosen callbacks run. */
  @Suppress("UNCHECKED_CAST")
  fun itemsChosen(indices: List<Int>) {
    val chosen = indices.map { items()[it] as T }
    chosen.firstOrNull()?.let { first -> itemChosen?.consume(first) }
    itemsChosen?.consume(chosen.toMutableSet())
    chosenRunnable?.run()
  }
}
