// Stand-in for the IDE platform's HTTP proxy settings (host code, not fetched): the JVM's http.proxyHost and
// http.proxyPort properties, edited in a small dialog.
package com.intellij.util.net

import javax.swing.JComponent
import javax.swing.JOptionPane

object HttpConfigurable {
  /** Asks for the proxy host:port (empty: no proxy) and sets the JVM's proxy properties; false when cancelled. */
  @JvmStatic fun editConfigurable(parent: JComponent?): Boolean {
    val current = System.getProperty("http.proxyHost")?.let { "$it:${System.getProperty("http.proxyPort", "80")}" } ?: ""
    val answer = JOptionPane.showInputDialog(parent, "HTTP proxy (host:port, empty for none)", current) ?: return false
    if (answer.isBlank()) {
      System.clearProperty("http.proxyHost"); System.clearProperty("http.proxyPort")
    } else {
      System.setProperty("http.proxyHost", answer.substringBefore(':'))
      System.setProperty("http.proxyPort", answer.substringAfter(':', "80"))
    }
    return true
  }
}
