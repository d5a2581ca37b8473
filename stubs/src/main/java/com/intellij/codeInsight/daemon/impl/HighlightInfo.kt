// Stand-in for the IDE platform's highlight info (host code, not fetched): a highlighting's description and its
// tooltip, which the backend computes on request: the first read asks for it (answered later on the UI
// thread) and reads null until the answer came.
package com.intellij.codeInsight.daemon.impl

import java.awt.EventQueue
import java.util.concurrent.atomic.AtomicBoolean

class HighlightInfo(val description: String?, private val computeToolTip: () -> String?) {
  private val requested = AtomicBoolean()
  @Volatile private var computed: String? = null

  val toolTip: String?
    get() {
      if (requested.compareAndSet(false, true)) EventQueue.invokeLater { computed = computeToolTip() }
      return computed
    }
}
