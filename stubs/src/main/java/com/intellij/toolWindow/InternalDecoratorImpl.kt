// Stand-in for the IDE platform's tool-window decorator (host code, not fetched): a panel with a header
// component a plug-in may set.
package com.intellij.toolWindow

import javax.swing.JComponent
import javax.swing.JPanel

class InternalDecoratorImpl : JPanel() {
  var headerComponent: JComponent? = null
}
