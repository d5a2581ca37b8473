// Stand-in for the IDE platform's merging update queue (host code, not fetched): updates queued within the
// merging time span run once after it, a later update replacing an equal one or one it can eat.
package com.intellij.util.ui.update

import javax.swing.JComponent
import javax.swing.Timer

class MergingUpdateQueue(val name: String, private var mergingTimeSpan: Int, private val isActive: Boolean, private val modalityComponent: JComponent?) {
  private val pending = LinkedHashSet<Update>()
  private val timer = Timer(mergingTimeSpan) { flush() }.apply { isRepeats = false }

  fun setMergingTimeSpan(timeSpan: Int) { mergingTimeSpan = timeSpan; timer.initialDelay = timeSpan }

  fun queue(update: Update) {
    synchronized(pending) { pending.removeIf { update.canEat(it) || it == update }; pending.add(update) }
    if (isActive) timer.restart()
  }

  fun flush() {
    val toRun = synchronized(pending) { pending.toList().also { pending.clear() } }
    toRun.forEach { it.run() }
  }

  companion object {
    @JvmField val ANY_COMPONENT: JComponent? = null
  }
}
