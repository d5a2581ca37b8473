// Stand-in for the IDE platform's value presentations (host code, not fetched): what a value node shows, a
// value with its type or an error.
package com.intellij.xdebugger.frame.presentation

open class XValuePresentation(val type: String?, val value: String) {
  override fun toString() = value
}

class XErrorValuePresentation(val error: String) : XValuePresentation(null, error)
