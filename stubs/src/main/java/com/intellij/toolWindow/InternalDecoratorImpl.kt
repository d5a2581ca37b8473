// Stand-in for the IDE platform's tool-window decorator (host code, not fetched): a panel with a header
// component a plug-in may set.
package com.intellij.toolWindow

import javax.swing.JComponent

class InternalDecoratorImpl : com.intellij.openapi.wm.impl.InternalDecorator() {
  var headerComponent: JComponent? = null
}
