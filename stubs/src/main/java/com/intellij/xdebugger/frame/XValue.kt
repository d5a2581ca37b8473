// Stand-in for the IDE platform's debugger value (host code, not fetched): a value with its text.
package com.intellij.xdebugger.frame

open class XValue(val valueText: String, val type: String? = null, val hasChildren: Boolean = false)
