// Stand-in for the platform's EDT scheduler (host code, not fetched): queues actions on the AWT event queue.
package com.jetbrains.rd.platform.protocol

import com.jetbrains.rd.util.threading.IScheduler
import java.awt.EventQueue

object EdtScheduler : IScheduler {
  override fun queue(action: () -> Unit) = EventQueue.invokeLater(action)
  override val isActive: Boolean get() = EventQueue.isDispatchThread()
}
