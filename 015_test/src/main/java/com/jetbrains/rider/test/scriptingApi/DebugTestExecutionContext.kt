package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueContainer
import com.intellij.xdebugger.frame.XValueGroup
import com.intellij.xdebugger.impl.settings.XDebuggerSettingManagerImpl
import com.jetbrains.rider.debugger.DotNetNamedValue
import com.jetbrains.rider.debugger.IDotNetValue
import com.jetbrains.rider.test.debugger.XDebuggerTestHelper

import kotlin.test.fail

internal val logger: Logger = logger<DebugTestExecutionContext>()

fun XStackFrame.getLocals(): List<XValueContainer> = XDebuggerTestHelper.collectChildrenItems(this) { semaphore, timeout ->
  waiter(semaphore, timeout, "getLocals")
}

/**
 * singleOrNull also fails when two locals share the name, not only when none match.
 */
fun XStackFrame.getNamedValue(name: String): DotNetNamedValue = getLocals().filterIsInstance<DotNetNamedValue>().singleOrNull { it.name == name } ?: fail("Not found local with name: $name")

fun XValue.getPresentationWithText(): PresentationWithText {
  val presentation = XDebuggerTestHelper.computePresentation(this) { semaphore, timeout ->
    waiter(semaphore, timeout, "getPresentationWithText")
  }!!
  var text = text(presentation).trimEnd().toString()

  // Listed variables keep only their first line, with a trailing '\r' dropped, so CRLF output
  // compares like LF.
  if (this is IDotNetValue && DebugTestExecutionContext.variablesWithTruncatedOutputList.contains(objectProxy.name)) {
    text = text.split("\n").first().trimEnd('\r')
  }
  return PresentationWithText(presentation, text)
}

fun XValueGroup.getPresentation(): String {
  return if (comment != null)
    "+[$name] = $comment"
  else
    "+[$name]"
}

fun XValue.getPresentation() = getPresentationWithText().presentation
fun XValue.getPresentationText() = getPresentationWithText().text

fun DebugTestExecutionContext.showLibraryFrames(show: Boolean) {
  // Writes to a shared settings instance, not to this context, so the change outlasts this call.
  XDebuggerSettingManagerImpl.getInstanceImpl().dataViewSettings.showLibraryStackFrames = show
}
