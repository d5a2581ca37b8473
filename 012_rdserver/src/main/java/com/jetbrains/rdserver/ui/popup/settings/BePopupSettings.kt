package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.util.Processor
import java.awt.Component
import java.awt.Dimension
import javax.swing.JComponent

/** What a backend popup for client [session] is told by its builder; the popup sends it to the client. */
class BePopupSettings(private val session: ClientAppSession) {
  private val values = LinkedHashMap<String, Any?>()
  private val popupListeners = mutableListOf<JBPopupListener?>()

  fun getSession(): ClientAppSession = session
  fun getPopupListeners(): MutableList<JBPopupListener?> = popupListeners
  /** The value set under [name], or null. */
  operator fun get(name: String): Any? = values[name]

  fun setTitle(title: String) { values["title"] = title }
  fun setFooter(footer: JComponent) { values["footer"] = footer }
  fun setPinCallback(callback: Processor<in JBPopup>?) { values["pinCallback"] = callback }
  fun setRequestFocus(requestFocus: Boolean) { values["requestFocus"] = requestFocus }
  fun setResizable(resizable: Boolean) { values["resizable"] = resizable }
  fun setMovable(movable: Boolean) { values["movable"] = movable }
  fun setDimensionServiceKey(key: String?) { values["dimensionServiceKey"] = key }
  fun setUseKeyForXYLocation(use: Boolean) { values["useKeyForXYLocation"] = use }
  fun setRightToolbarComponent(component: ActiveComponent) { values["rightToolbar"] = component }
  fun setModal(modal: Boolean) { values["modal"] = modal }
  fun setMinimumSize(size: Dimension?) { values["minimumSize"] = size }
  fun setCancelKeyEnabled(enabled: Boolean) { values["cancelKeyEnabled"] = enabled }
  fun setCancelCallback(callback: Computable<Boolean>?) { values["cancelCallback"] = callback }
  fun setCancelOnClickOutside(cancel: Boolean) { values["cancelOnClickOutside"] = cancel }
  fun setLeftToolbarComponent(component: Component?) { values["leftToolbar"] = component }
  fun setAdText(text: String?) { values["adText"] = text }
  fun setCancelOnWindowDeactivation(cancel: Boolean) { values["cancelOnWindowDeactivation"] = cancel }
  fun setCancelOnOtherWindowOpen(cancel: Boolean) { values["cancelOnOtherWindowOpen"] = cancel }

  override fun toString() = values.filterValues { it != null }.entries.joinToString(prefix = "{", postfix = "}") { "${it.key}=${it.value}" }
}
