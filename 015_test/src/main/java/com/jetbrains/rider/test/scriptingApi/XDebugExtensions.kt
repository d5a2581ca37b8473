/*
 * Turns debugger stack frames, values and test value nodes into plain strings for test
 * comparisons. Frame text is rendered into a TestTextContainer, either through the frame's own
 * presentation or through a rebuilt one that leaves out line info. Values are first computed
 * through XDebuggerTestHelper, then rendered as node text.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.icons.AllIcons
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XValue
import com.jetbrains.rider.debugger.DotNetStackFrame
import com.jetbrains.rider.debugger.util.getModuleNameOrEmpty
import com.jetbrains.rider.debugger.util.isCollapsible
import com.jetbrains.rider.test.debugger.TestTextContainer
import com.jetbrains.rider.test.debugger.XDebuggerTestHelper
import com.jetbrains.rider.test.debugger.XTestValueNode

fun XStackFrame.text(withLineInfo: Boolean = true): String {
  val container = TestTextContainer()
  // Without line info the frame is cast to DotNetStackFrame, so any other frame type throws
  // ClassCastException.
  if (withLineInfo)
    customizePresentation(container)
  else
    (this as DotNetStackFrame).customizePresentationWithoutLine(container)
  return container.text
}

fun DotNetStackFrame.customizePresentationWithoutLine(component: ColoredTextContainer) {
  val method = frameProxy.methodName
  val type = frameProxy.typeName
  val namespace = frameProxy.namespaceName
  val module = frameProxy.getModuleNameOrEmpty()

  // Collapsible frames get DARK_TEXT for the method name; all others get regular attributes.
  component.append(method + "()", if (frameProxy.isCollapsible) SimpleTextAttributes.DARK_TEXT else SimpleTextAttributes.REGULAR_ATTRIBUTES)
  component.append(", $type", SimpleTextAttributes.REGULAR_ATTRIBUTES)
  component.append(" ($namespace)@$module", SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES)
  // Frames whose proxy has a lineBreakpointId show the breakpoint icon; all others show the plain
  // frame icon.
  component.setIcon(if (frameProxy.lineBreakpointId != null) AllIcons.Debugger.Db_set_breakpoint else AllIcons.Debugger.Frame)
}

/**
 * The callback arguments and the computed node are asserted with !!, so a null at any step throws
 * NullPointerException.
 */
fun XValue.text(): String =
  XDebuggerTestHelper.computePresentation(this) { f, t -> waiter(f!!, t!!, "XValue.text") }!!.text()

/**
 * Value text gets a "+" prefix when the node has children, e.g. "42" becomes "+42".
 */
fun XTestValueNode.text(): String =
  (if (myHasChildren) "+" else "") + myValue
