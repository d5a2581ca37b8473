package com.jetbrains.thinclient.projectView

import com.intellij.openapi.actionSystem.CopyProvider
import com.intellij.openapi.actionSystem.CutProvider
import com.intellij.openapi.actionSystem.DeleteProvider
import com.intellij.openapi.actionSystem.PasteProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.jetbrains.codeWithMe.model.DndItemsInsideSelf
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Copy, cut, paste and delete of a pane's selected nodes: the host carries them out. Cut nodes stay marked until
 * they are pasted (moved) or the mark is cleared; copied ones are pasted as copies.
 */
object ThinClientCopyPasteProvider : CopyProvider, CutProvider, PasteProvider, DeleteProvider {
  /** The ids of the nodes cut and not yet pasted. */
  val cutMarker = CopyOnWriteArrayList<Int>()
  private val copied = CopyOnWriteArrayList<Int>()

  private fun selected(context: DataContext): List<ThinClientProjectViewNode> =
    PlatformCoreDataKeys.SELECTED_ITEMS.getData(context).orEmpty().filterIsInstance<ThinClientProjectViewNode>()

  override fun performCopy(dataContext: DataContext) {
    cutMarker.clear()
    copied.clear()
    copied.addAll(selected(dataContext).mapNotNull { it.id })
  }

  override fun performCut(dataContext: DataContext) {
    copied.clear()
    cutMarker.clear()
    cutMarker.addAll(selected(dataContext).mapNotNull { it.id })
  }

  override fun performPaste(dataContext: DataContext) {
    val target = selected(dataContext).singleOrNull() ?: return
    val targetId = target.id ?: return
    val move = cutMarker.isNotEmpty()
    val ids = if (move) cutMarker.toList() else copied.toList()
    if (ids.isEmpty()) return
    target.paneModel.runDndAction.fire(
      DndItemsInsideSelf(ids, targetId, if (move) RdDndActionType.Move else RdDndActionType.Copy, RdDndOrderType.None))
    cutMarker.clear()
  }

  override fun deleteElement(dataContext: DataContext) {
    val nodes = selected(dataContext)
    nodes.firstOrNull()?.paneModel?.delete?.fire(nodes.mapNotNull { it.id })
  }
}
