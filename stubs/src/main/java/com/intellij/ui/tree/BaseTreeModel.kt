// Stand-in for the IDE's base tree model (host code, not fetched): children come from getChildren,
// listeners are told of structure changes.
package com.intellij.ui.tree

import com.intellij.openapi.Disposable
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

abstract class BaseTreeModel<T> : TreeModel, Disposable {
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<TreeModelListener>()

  abstract fun getChildren(parent: Any?): List<T>?

  override fun getChild(parent: Any?, index: Int): Any? = getChildren(parent)?.getOrNull(index)
  override fun getChildCount(parent: Any?): Int = getChildren(parent)?.size ?: 0
  override fun isLeaf(node: Any?): Boolean = getChildCount(node) == 0
  override fun getIndexOfChild(parent: Any?, child: Any?): Int = getChildren(parent)?.indexOf(child) ?: -1
  override fun valueForPathChanged(path: TreePath?, newValue: Any?) {}
  override fun addTreeModelListener(l: TreeModelListener) { listeners.add(l) }
  override fun removeTreeModelListener(l: TreeModelListener) { listeners.remove(l) }
  override fun dispose() { listeners.clear() }

  fun treeStructureChanged(path: TreePath?, indices: IntArray?, children: Array<Any>?) {
    val event = TreeModelEvent(this, path, indices, children)
    listeners.forEach { it.treeStructureChanged(event) }
  }
}
