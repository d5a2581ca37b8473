package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.jetbrains.rdserver.ui.popup.settings.BeListPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings
import java.awt.Window
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * A popup the backend shows on a client: its settings and content go to the client, which shows it and
 * answers with the user's choice ([choose]); closing tells the popup's listeners.
 */
class BackendBeAbstractPopup(val settings: BePopupSettings, private var contentProvider: BePopupContentProvider?) : JBPopup {
  val id = idCounter.incrementAndGet()
  @Volatile var window: Window? = null
  private var visible = false

  fun setPopupContentProvider(provider: BePopupContentProvider) { contentProvider = provider }
  fun getPopupContentProvider(): BePopupContentProvider? = contentProvider

  override fun showInFocusCenter() {
    contentProvider?.modifySettings(settings)
    visible = true
    popups[id] = this
    settings.getPopupListeners().forEach { it?.beforeShown(LightweightWindowEvent(this, false)) }
  }

  /** The client chose the items at [indices]: the content's callbacks run and the popup closes with OK. */
  fun choose(indices: List<Int>) {
    (contentProvider as? BeListPopupContentProvider<*>)?.itemsChosen(indices)
    close(true)
  }

  override fun cancel() = close(false)
  override fun isVisible(): Boolean = visible
  override fun addListener(listener: JBPopupListener) { settings.getPopupListeners().add(listener) }

  private fun close(ok: Boolean) {
    if (!visible) return
    visible = false
    popups.remove(id)
    settings.getPopupListeners().forEach { it?.onClosed(LightweightWindowEvent(this, ok)) }
  }

  companion object {
    private val idCounter = AtomicInteger()
    private val popups = ConcurrentHashMap<Int, BackendBeAbstractPopup>()

    /** When set, choosers make the platform's own popups instead of backend ones (no client to show them on). */
    @Volatile var reflectionFlagClear: Boolean = false
    fun isReflectionFlagClear(): Boolean = reflectionFlagClear

    /** The window of the shown popup [id] of [session], if it has one. */
    fun getPopupWindow(id: Int, session: ClientAppSession): Window? = popups[id]?.takeIf { it.settings.getSession() == session }?.window
  }
}
