// Written from its caller (ThinClientRemoteConfigurable): per client session, the owner of the remote settings pages'
// lifetimes and, per project, the cache of page components that can move to another container without loading again.
package com.jetbrains.thinclient.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent

/** Marks a settings page that shows a page of the host. */
interface RemoteConfigurableMarker

/** The most recently put components first; beyond [capacity] the oldest one leaves and its callback runs. */
class DirectTransferComponentsCache(private val capacity: Int = 8) {
  private val entries = ArrayDeque<Pair<JComponent, () -> Unit>>()

  @Synchronized
  fun putAsFirst(component: JComponent, onRemoved: () -> Unit) {
    entries.removeAll { it.first === component }
    entries.addFirst(component to onRemoved)
    while (entries.size > capacity) entries.removeLast().second()
  }

  @Synchronized
  fun contains(component: JComponent): Boolean = entries.any { it.first === component }

  @Synchronized
  fun remove(component: JComponent) {
    entries.removeAll { it.first === component }
  }
}

class ThinClientRemoteSettingsManager(private val session: ClientAppSession) : Disposable {
  private val parent = Disposer.newDisposable("remote settings of ${session.name}")
  private val caches = ConcurrentHashMap<Any, DirectTransferComponentsCache>()

  fun getDirectTransferComponentsCache(project: Project?): DirectTransferComponentsCache =
    caches.computeIfAbsent(project ?: Unit) { DirectTransferComponentsCache() }

  /** Ends with the session. */
  fun defineNestedLifetime() = parent.defineNestedLifetime()

  override fun dispose() = Disposer.dispose(parent)

  companion object {
    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsManager = session.getService(ThinClientRemoteSettingsManager::class.java)
  }
}
