// Stand-in for the IDE platform's dumb-mode service (host code, not fetched): a project is dumb while
// indexing runs; on the stand-in host only while runInDumbMode runs. Work asked for when smart runs then.
package com.intellij.openapi.project

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

class DumbService(val project: Project) {
  private val dumbDepth = AtomicInteger()
  private val whenSmart = ConcurrentLinkedQueue<Runnable>()

  val isDumb: Boolean get() = dumbDepth.get() > 0

  /** Whether [action] may run now: always when smart; while dumb only if it is dumb-aware. */
  fun isUsableInCurrentContext(action: Any): Boolean = !isDumb || action is com.intellij.openapi.project.DumbAware

  fun runWhenSmart(runnable: Runnable) {
    if (!isDumb) runnable.run() else whenSmart += runnable
  }

  suspend fun runInDumbMode(debugReason: String, block: suspend () -> Unit) {
    dumbDepth.incrementAndGet()
    try { block() }
    finally {
      if (dumbDepth.decrementAndGet() == 0) generateSequence { whenSmart.poll() }.forEach { it.run() }
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): DumbService = project.getService(DumbService::class.java)
  }
}
