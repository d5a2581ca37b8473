// Stand-in for the IDE platform's loading decorator (host code, not fetched): wraps a component; while loading, the
// component is disabled and a loading text shows above it (after the start delay).
package com.intellij.openapi.ui

import com.intellij.openapi.Disposable
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.Timer

class LoadingDecorator(private val content: JComponent, parent: Disposable, private val startDelayMs: Int) {
  private val panel = JPanel(BorderLayout()).apply { add(content, BorderLayout.CENTER) }
  private val label = JLabel()
  private var timer: Timer? = null

  var isLoading: Boolean = false
    private set

  fun getComponent(): JComponent = panel

  fun setLoadingText(text: String?) { label.text = text }

  fun startLoading(takeSnapshot: Boolean) {
    if (isLoading) return
    isLoading = true
    content.isEnabled = false
    timer = Timer(startDelayMs) { if (isLoading) { panel.add(label, BorderLayout.NORTH); panel.revalidate() } }.apply { isRepeats = false; start() }
  }

  fun stopLoading() {
    isLoading = false
    timer?.stop()
    content.isEnabled = true
    panel.remove(label)
    panel.revalidate()
  }
}
