// Stand-in for the IDE platform's link and loading panel (host code, not fetched): a link is a button that runs
// its listener; a loading panel shows a "Loading..." label until loading stops, its content in a content panel.
package com.intellij.ui.components

import com.intellij.openapi.Disposable
import java.awt.BorderLayout
import java.awt.LayoutManager
import java.awt.event.ActionListener
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

class JBLoadingPanel(layout: LayoutManager?, parent: Disposable) : JPanel(BorderLayout()) {
  val contentPanel = JPanel(layout ?: BorderLayout())
  private val loadingLabel = JLabel("Loading...", SwingConstants.CENTER)

  var isLoading: Boolean = false
    private set

  init {
    super.add(contentPanel, BorderLayout.CENTER)
  }

  fun startLoading() {
    if (isLoading) return
    isLoading = true
    contentPanel.isVisible = false
    super.add(loadingLabel, BorderLayout.NORTH)
    revalidate()
  }

  fun stopLoading() {
    if (!isLoading) return
    isLoading = false
    remove(loadingLabel)
    contentPanel.isVisible = true
    revalidate()
  }

  /** Content goes to the content panel. */
  override fun add(comp: java.awt.Component, constraints: Any?) = contentPanel.add(comp, constraints)
}
