package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

/**
 * The project's tool-window manager on the host: besides the host's own tool windows it keeps each client's copies
 * ([BackendToolWindow], with the model the client shows); a call made for a client (the current [ClientId]) goes to
 * that client's copy, whose state it sets in the model.
 */
class BackendServerToolWindowManager(project: Project) : ToolWindowManagerImpl(project) {
  private class ClientToolWindow(val window: BackendToolWindow, val model: BeToolWindow)

  private val clientWindows = ConcurrentHashMap<ClientId, ConcurrentHashMap<String, ClientToolWindow>>()

  private fun current(id: String): ClientToolWindow? = clientWindows[ClientId.current]?.get(id)

  /** Makes [session]'s copy of tool window [id] (shown by the client through [model]) for as long as [lifetime] lives. */
  fun createToolWindow(id: String, session: ClientProjectSession, model: BeToolWindow, factory: ToolWindowFactory?,
                       lifetime: Lifetime): BackendToolWindow {
    val window = BackendToolWindow(id, session, model, factory, lifetime)
    clientWindows.getOrPut(session.clientId) { ConcurrentHashMap() }[id] = ClientToolWindow(window, model)
    lifetime.onTermination { ClientId.withClientId(session.clientId) { unregisterToolWindow(id) } }
    window.init()
    return window
  }

  /** The host's own tool window of that id. */
  fun getHostToolWindow(id: String): ToolWindow? = super.getToolWindow(id)

  override fun getToolWindow(id: String): ToolWindow? = current(id)?.window ?: super.getToolWindow(id)

  override fun isActiveToolWindow(id: String?): Boolean {
    val client = id?.let(::current) ?: return super.isActiveToolWindow(id)
    return client.model.state.valueOrNull == BeToolWindowState.Active
  }

  override fun showToolWindow(id: String) {
    val client = current(id) ?: return super.showToolWindow(id)
    client.window.createContentIfNeeded()
    if (client.model.state.valueOrNull != BeToolWindowState.Active) client.model.state.set(BeToolWindowState.Visible)
  }

  override fun hideToolWindow(id: String, hideSide: Boolean) {
    val client = current(id) ?: return super.hideToolWindow(id, hideSide)
    client.model.state.set(BeToolWindowState.Hidden)
  }

  override fun activateToolWindow(id: String, runnable: Runnable?, autoFocusContents: Boolean) {
    val client = current(id) ?: return super.activateToolWindow(id, runnable, autoFocusContents)
    client.window.createContentIfNeeded()
    client.model.state.set(BeToolWindowState.Active)
    runnable?.run()
  }

  override fun unregisterToolWindow(id: String) {
    val client = clientWindows[ClientId.current]?.remove(id) ?: return super.unregisterToolWindow(id)
    if (!client.window.isDisposed) Disposer.dispose(client.window.disposable)
  }
}
