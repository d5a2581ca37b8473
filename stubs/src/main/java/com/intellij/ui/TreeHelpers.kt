// Stand-in for the IDE platform's tree and mouse helpers (host code, not fetched): speed search (typing selects the
// first row starting with the typed text), double clicks, the context menu of an action group.
package com.intellij.ui

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionGroup
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JPopupMenu
import javax.swing.JTree

class TreeUIHelper {
  fun installTreeSpeedSearch(tree: JTree) {
    tree.addKeyListener(object : KeyAdapter() {
      private val typed = StringBuilder()
      override fun keyTyped(e: KeyEvent) {
        if (e.keyChar == KeyEvent.VK_ESCAPE.toChar()) typed.clear() else typed.append(e.keyChar)
        val row = (0 until tree.rowCount).firstOrNull { tree.getPathForRow(it).lastPathComponent.toString().startsWith(typed, ignoreCase = true) }
        if (row != null) tree.setSelectionRow(row)
      }
    })
  }

  companion object {
    private val instance = TreeUIHelper()
    @JvmStatic fun getInstance(): TreeUIHelper = instance
  }
}

abstract class DoubleClickListener {
  protected abstract fun onDoubleClick(event: MouseEvent): Boolean

  fun installOn(component: JComponent) = component.addMouseListener(object : MouseAdapter() {
    override fun mouseClicked(e: MouseEvent) { if (e.clickCount == 2 && onDoubleClick(e)) e.consume() }
  })
}

object PopupHandler {
  /** Shows the registered action group [groupId]'s actions as a context menu on [component]. */
  @JvmStatic
  fun installPopupMenu(component: JComponent, groupId: String, place: String) = component.addMouseListener(object : MouseAdapter() {
    override fun mousePressed(e: MouseEvent) = show(e)
    override fun mouseReleased(e: MouseEvent) = show(e)
    private fun show(e: MouseEvent) {
      if (!e.isPopupTrigger) return
      val group = ActionManager.getInstance().getAction(groupId) as? ActionGroup ?: return
      JPopupMenu(place).apply { group.getChildren(null).forEach { add(it.text ?: it.toString()) } }.show(component, e.x, e.y)
    }
  })
}
