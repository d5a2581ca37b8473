// Stand-in for the IDE platform's low-memory watcher (host code, not fetched): runs the registered actions
// each time the host reports low memory, until a watcher is stopped.
package com.intellij.openapi.util

import java.util.concurrent.CopyOnWriteArrayList

class LowMemoryWatcher private constructor(private val action: Runnable) {
  fun stop() {
    watchers.remove(this)
  }

  companion object {
    private val watchers = CopyOnWriteArrayList<LowMemoryWatcher>()

    @JvmStatic
    fun register(action: Runnable): LowMemoryWatcher = LowMemoryWatcher(action).also { watchers += it }

    /** The host tells that memory is low. */
    @JvmStatic
    fun onLowMemorySignalReceived() = watchers.forEach { it.action.run() }
  }
}
