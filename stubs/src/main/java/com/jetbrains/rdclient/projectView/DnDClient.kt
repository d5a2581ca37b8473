// Stand-in for the frontend platform's project-view drag and drop (host code, not fetched): a source that starts
// drags from a pane's tree, and a target that finds the dragged object and the node under the pointer, checks and
// runs the drop (copy or move).
package com.jetbrains.rdclient.projectView

import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDDragStartBean
import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDNativeTarget
import com.intellij.ide.dnd.DnDSource
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import javax.swing.tree.TreePath

abstract class DnDClientSource(protected val projectViewPane: AbstractProjectViewPane) : DnDSource {
  /** The name shown while dragging. */
  open fun getName(bean: DnDDragStartBean): String? = null
}

abstract class DnDClientTarget<S : Any, T : Any>(protected val projectViewPane: AbstractProjectViewPane) : DnDNativeTarget {
  abstract fun getSource(obj: Any): S?
  abstract fun getTarget(path: TreePath): T?
  abstract fun isApplicableFor(source: S, target: T, orderType: RdDndOrderType, actionType: RdDndActionType): Boolean
  abstract fun getTargetOrderType(target: T): RdDndTargetType
  abstract fun execute(source: S, target: T, orderType: RdDndOrderType, actionType: RdDndActionType)

  private fun resolve(event: DnDEvent): Pair<S, T>? {
    val source = event.attachedObject?.let(::getSource) ?: return null
    val point = event.point ?: return null
    val target = projectViewPane.tree?.getPathForLocation(point.x, point.y)?.let(::getTarget) ?: return null
    return source to target
  }

  private fun actionType(event: DnDEvent) = if (event.action == DnDAction.COPY) RdDndActionType.Copy else RdDndActionType.Move

  override fun update(event: DnDEvent): Boolean {
    val (source, target) = resolve(event) ?: return false.also { event.setDropPossible(false) }
    return isApplicableFor(source, target, RdDndOrderType.None, actionType(event)).also { event.setDropPossible(it) }
  }

  override fun drop(event: DnDEvent) {
    val (source, target) = resolve(event) ?: return
    if (isApplicableFor(source, target, RdDndOrderType.None, actionType(event))) execute(source, target, RdDndOrderType.None, actionType(event))
  }
}
