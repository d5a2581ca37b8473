// Stand-in for the product frontend's preemptive completion host (host code, not fetched): completion
// requests queued ahead of typing; a flush runs them.
package com.jetbrains.rider.completion

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentLinkedQueue

class PreemptiveCompletionHost(val project: Project) {
  private val queue = ConcurrentLinkedQueue<Runnable>()

  fun queueRequest(request: Runnable) { queue += request }

  fun flushSessionQueue() { generateSequence { queue.poll() }.forEach { it.run() } }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PreemptiveCompletionHost = project.getService(PreemptiveCompletionHost::class.java)
  }
}
