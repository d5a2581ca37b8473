// Stand-in for the IDE platform's stack frame (host code, not fetched): its source position, its evaluator and
// its locals (children); it presents itself as text.
package com.intellij.xdebugger.frame

import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator

open class XStackFrame(val name: String, open val sourcePosition: XSourcePosition?, open val evaluator: XDebuggerEvaluator?) : XValueContainer() {
  open fun customizePresentation(component: ColoredTextContainer) {
    component.append(name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    sourcePosition?.let { component.append(", ${it.file.name}:${it.line + 1}", SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES) }
  }
}
