// Stand-in for the IDE platform's HTML editor kit builder (host code, not fetched): a kit with the given style sheet.
package com.intellij.util.ui

import javax.swing.text.html.HTMLEditorKit
import javax.swing.text.html.StyleSheet

class HTMLEditorKitBuilder {
  private var styleSheet: StyleSheet? = null

  fun withStyleSheet(styleSheet: StyleSheet): HTMLEditorKitBuilder = apply { this.styleSheet = styleSheet }

  fun build(): HTMLEditorKit = object : HTMLEditorKit() {
    override fun getStyleSheet(): StyleSheet = this@HTMLEditorKitBuilder.styleSheet ?: super.getStyleSheet()
  }
}
