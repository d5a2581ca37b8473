// Stand-in for the IDE platform's debugger expression (host code, not fetched): the text to evaluate.
package com.intellij.xdebugger

interface XExpression {
  val expression: String
}
