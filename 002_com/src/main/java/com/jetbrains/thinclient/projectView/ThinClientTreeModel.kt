package com.jetbrains.thinclient.projectView

import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.SwingUtilities
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeModel
import javax.swing.tree.TreePath

/** The tree of a host's pane: the nodes under a hidden root by their parent ids; built again when the host's nodes change. */
class ThinClientTreeModel(private val binding: ThinClientProjectViewPaneBinding) : TreeModel {
  private val root = Any()
  private val nodes = ConcurrentHashMap<Int, ThinClientProjectViewNode>()
  private val listeners = CopyOnWriteArrayList<TreeModelListener>()

  init {
    binding.model.nodes.change.advise(binding.lifetime) { runOrInvokeLater { invalidate() } }
  }

  private fun node(id: Int) = nodes.getOrPut(id) { ThinClientProjectViewNode(binding.project, binding.model, binding.model.nodes[id]) }

  private fun children(parent: Any): List<ThinClientProjectViewNode> {
    val parentId = (parent as? ThinClientProjectViewNode)?.id
    return binding.model.nodes.values.filter { it.parentId == parentId }.map { node(it.id) }
  }

  override fun getRoot(): Any = root
  override fun getChild(parent: Any, index: Int): Any = children(parent)[index]
  override fun getChildCount(parent: Any): Int = children(parent).size
  override fun isLeaf(node: Any): Boolean = node !== root && getChildCount(node) == 0
  override fun getIndexOfChild(parent: Any?, child: Any?): Int = parent?.let { children(it).indexOf(child) } ?: -1
  override fun valueForPathChanged(path: TreePath?, newValue: Any?) {}
  override fun addTreeModelListener(l: TreeModelListener) { listeners += l }
  override fun removeTreeModelListener(l: TreeModelListener) { listeners -= l }

  /** Drops the nodes made so far; the tree is read again from the host's model. */
  fun invalidate() {
    nodes.clear()
    val event = TreeModelEvent(this, TreePath(root))
    listeners.forEach { it.treeStructureChanged(event) }
  }

  /** Tells the tree that the nodes at [paths] changed (their subtrees too when [structure]). */
  fun refresh(paths: List<TreePath>, structure: Boolean) = paths.forEach { path ->
    val event = TreeModelEvent(this, path)
    listeners.forEach { if (structure) it.treeStructureChanged(event) else it.treeNodesChanged(event) }
  }

  fun runOrInvokeLater(action: () -> Unit) = if (SwingUtilities.isEventDispatchThread()) action() else SwingUtilities.invokeLater(action)
}
