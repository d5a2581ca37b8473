// Stand-in for the IDE platform's breakpoints (host code, not fetched): a breakpoint of a type with its
// properties, enabled flag, suspend policy and condition; a line breakpoint has a file URL and a 0-based line.
package com.intellij.xdebugger.breakpoints

enum class SuspendPolicy { ALL, THREAD, NONE }

abstract class XBreakpointProperties<T> {
  abstract fun getState(): T?
  abstract fun loadState(state: T)
}

open class XBreakpointType<B : XBreakpoint<P>, P : XBreakpointProperties<*>?>(val id: String, val title: String)

open class XLineBreakpointType<P : XBreakpointProperties<*>?>(id: String, title: String) : XBreakpointType<XLineBreakpoint<P>, P>(id, title) {
  open fun createBreakpointProperties(): P? = null
}

open class XBreakpoint<P : XBreakpointProperties<*>?>(val type: XBreakpointType<*, *>, val properties: P) {
  @Volatile var isEnabled: Boolean = true
  @Volatile var suspendPolicy: SuspendPolicy = SuspendPolicy.ALL
  @Volatile var condition: String? = null
  /** The condition as an expression. */
  var conditionExpression: com.intellij.xdebugger.XExpression?
    get() = condition?.let { com.intellij.xdebugger.impl.breakpoints.XExpressionImpl.fromText(it) }
    set(value) { condition = value?.expression }
  override fun toString() = "${type.id} breakpoint"
}

open class XLineBreakpoint<P : XBreakpointProperties<*>?>(type: XLineBreakpointType<P>, properties: P, val fileUrl: String, val line: Int)
  : XBreakpoint<P>(type, properties) {
  /** The start of the breakpoint's line in its file (null when the file is gone). */
  fun getSourcePosition(): com.intellij.xdebugger.XSourcePosition? {
    val file = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(fileUrl.removePrefix("file://")) ?: return null
    val start = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(file).getLineStartOffset(line)
    return object : com.intellij.xdebugger.XSourcePosition {
      override val file = file
      override val line = this@XLineBreakpoint.line
      override val offset = start
    }
  }
  override fun toString() = "line breakpoint $fileUrl:${line + 1}"
}
