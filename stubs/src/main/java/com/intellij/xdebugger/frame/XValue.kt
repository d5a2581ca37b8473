// Stand-in for the IDE platform's debugger value (host code, not fetched): a value with its text; it presents
// itself to a value node and is a container of children.
package com.intellij.xdebugger.frame

open class XValue(val valueText: String, val type: String? = null, val hasChildren: Boolean = false) : XValueContainer() {
  /** Tells [node] the value's type, text and whether it has children. */
  open fun computePresentation(node: XValueNode, place: XValuePlace) = node.setPresentation(null, type, valueText, hasChildren)
  /** Computes the full text of a value shown shortened; null: the text shown is all of it. */
  open val fullValueEvaluator: XFullValueEvaluator? get() = null
}
