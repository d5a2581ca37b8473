package com.jetbrains.thinclient.lux.swing

import javax.swing.JPanel

/** The frontend's Swing panel that shows one host panel drawn by the Lux renderer. */
open class LuxFrontendPanel(val luxId: Int) : JPanel(null) {
  /** The adapter that keeps this panel in sync with its host panel. */
  var adapter: com.jetbrains.thinclient.lux.adapter.LuxFrontendPanelAdapter? = null

  override fun paintComponent(g: java.awt.Graphics) { adapter?.paintComponent(g) ?: super.paintComponent(g) }

  /** Told of each value the panel's adapter receives from the host or sends to it. */
  interface LuxComponentSignalListener {
    fun signalReceived(name: String, value: Any?)
    fun signalSent(name: String, value: Any?)
  }
}
