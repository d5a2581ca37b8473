// Stand-in for the IDE platform's HTML style sheet helpers (host code, not fetched).
package com.intellij.util.ui

import java.io.StringReader
import javax.swing.text.html.HTMLEditorKit
import javax.swing.text.html.StyleSheet

object StyleSheetUtil {
  /** A new style sheet over Swing's default HTML rules. */
  @JvmStatic fun getDefaultStyleSheet(): StyleSheet = StyleSheet().apply { addStyleSheet(HTMLEditorKit().styleSheet) }

  /** A style sheet of the [css] rules. */
  @JvmStatic fun loadStyleSheet(css: String): StyleSheet = StyleSheet().apply { loadRules(StringReader(css), null) }
}
