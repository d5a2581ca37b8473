// Stand-in for the IDE platform's value markup (host code, not fetched): the label, colour and tooltip of a mark.
package com.intellij.xdebugger.impl.ui.tree

data class ValueMarkup(val text: String, val color: java.awt.Color?, val toolTipText: String?)
