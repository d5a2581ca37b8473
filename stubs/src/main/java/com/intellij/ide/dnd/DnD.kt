// Stand-in for the IDE platform's drag and drop (host code, not fetched): sources and targets registered on
// components; a drag carries an attached object; a native drop carries a transferable.
package com.intellij.ide.dnd

import java.awt.Point
import java.awt.datatransfer.Transferable
import java.awt.dnd.DragSourceDropEvent
import javax.swing.JComponent

enum class DnDAction { MOVE, COPY, LINK }

class DnDDragStartBean(val attachedObject: Any)

/** A drag over or dropped on a target: what it carries, where (in the target's coordinates), copy or move. */
class DnDEvent(val attachedObject: Any?, val point: Point?, val action: DnDAction = DnDAction.MOVE) {
  var isDropPossible = false
    private set
  fun setDropPossible(possible: Boolean) { isDropPossible = possible }
}

interface DnDSource {
  fun canStartDragging(action: DnDAction?, dragOrigin: Point): Boolean
  fun startDragging(action: DnDAction?, dragOrigin: Point): DnDDragStartBean?
  fun dragDropEnd(dragEvent: DnDEvent?, dropEvent: DragSourceDropEvent?) {}
}

interface DnDTarget {
  /** Whether the drop would be taken; marks the event. */
  fun update(event: DnDEvent): Boolean
  fun drop(event: DnDEvent)
}

interface DnDNativeTarget : DnDTarget {
  /** What a drop from outside the IDE carries. */
  class EventInfo(val transferable: Transferable)
}

class DnDManager {
  private val sources = HashMap<JComponent, DnDSource>()
  private val targets = HashMap<JComponent, DnDTarget>()

  fun registerSource(source: DnDSource, component: JComponent) { sources[component] = source }
  fun registerTarget(target: DnDTarget, component: JComponent) { targets[component] = target }
  fun getSource(component: JComponent): DnDSource? = sources[component]
  fun getTarget(component: JComponent): DnDTarget? = targets[component]

  companion object {
    private val instance = DnDManager()
    @JvmStatic fun getInstance(): DnDManager = instance
  }
}
