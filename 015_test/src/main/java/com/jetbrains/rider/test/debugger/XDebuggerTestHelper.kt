package com.jetbrains.rider.test.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.application
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueContainer
import com.intellij.xdebugger.frame.XValuePlace
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.test.framework.frameworkLogger
import java.time.Duration
import java.util.concurrent.Semaphore
import kotlin.test.fail

/**
 * The debugger operations the scripting API runs on the IDE's debugger: breakpoints in the project's
 * breakpoint manager, and the asynchronous value tree (children, presentations, evaluations), each waited
 * for by a caller-given waiter on the semaphore the answer releases.
 */
object XDebuggerTestHelper {
  private val defaultTimeout: Duration = Duration.ofSeconds(30)

  private fun lineBreakpointType(): XLineBreakpointType<*> =
    XDebuggerManager.breakpointTypes.filterIsInstance<XLineBreakpointType<*>>().firstOrNull()
      ?: fail("No line breakpoint type is registered")

  private val VirtualFile.url: String get() = "file://$path"

  /** Removes the line breakpoint at [line] (0-based) of [file] and gives null, or adds one there and gives it. */
  fun toggleBreakpoint(project: Project, file: VirtualFile?, line: Int): XLineBreakpoint<*>? {
    file ?: fail("No file to toggle a breakpoint in")
    val manager = XDebuggerManager.getInstance(project).breakpointManager
    val existing = manager.allBreakpoints.filterIsInstance<XLineBreakpoint<*>>().filter { it.fileUrl == file.url && it.line == line }
    return application.runWriteAction<XLineBreakpoint<*>?> {
      if (existing.isNotEmpty()) {
        existing.forEach(manager::removeBreakpoint)
        null
      }
      else {
        @Suppress("UNCHECKED_CAST")
        val type = lineBreakpointType() as XLineBreakpointType<XBreakpointProperties<*>?>
        manager.addLineBreakpoint(type, file.url, line, type.createBreakpointProperties())
      }
    }.also { frameworkLogger.info("Toggle breakpoint ${file.path}:${line + 1}: ${if (it == null) "removed" else "added"}") }
  }

  /** Adds a breakpoint of the registered type of [typeClass] with [properties]. */
  fun <P : XBreakpointProperties<*>?, T : XBreakpointType<*, P>> addBreakpoint(project: Project, typeClass: Class<T>, properties: P): XBreakpoint<P> {
    @Suppress("UNCHECKED_CAST")
    val type = XDebuggerManager.breakpointTypes.firstOrNull { typeClass.isInstance(it) } as XBreakpointType<XBreakpoint<P>, P>?
      ?: fail("No breakpoint type ${typeClass.simpleName} is registered")
    val manager = XDebuggerManager.getInstance(project).breakpointManager
    return application.runWriteAction<XBreakpoint<P>> { manager.addBreakpoint(type, properties) }
  }

  fun removeAllBreakpoints(project: Project) {
    val manager = XDebuggerManager.getInstance(project).breakpointManager
    application.runWriteAction { manager.allBreakpoints.forEach(manager::removeBreakpoint) }
  }

  fun getBreakpoints(manager: XBreakpointManager): List<XBreakpoint<*>> = manager.allBreakpoints.toList()

  /** The groups, then the values the container gives, once it marked its last batch; empty when the waiter gave up. */
  fun collectChildrenItems(container: XValueContainer, waiter: (Semaphore, Duration) -> Boolean): List<XValueContainer> {
    val children = collect(container, waiter) ?: return emptyList()
    return children.groups + children.values
  }

  /** The values the value gives as children; null when the waiter gave up. */
  fun collectChildren(value: XValue, waiter: (Semaphore, Duration) -> Boolean): List<XValue>? = collect(value, waiter)?.values

  private fun collect(container: XValueContainer, waiter: (Semaphore, Duration) -> Boolean): XValueChildrenList? {
    val all = XValueChildrenList()
    val done = Semaphore(0)
    var error: String? = null
    container.computeChildren(object : XCompositeNode {
      override fun addChildren(children: XValueChildrenList, last: Boolean) {
        synchronized(all) {
          children.groups.forEach(all::addTopGroup)
          children.values.forEachIndexed { i, v -> all.add(children.names[i], v) }
        }
        if (last) done.release()
      }

      override fun setErrorMessage(message: String) {
        error = message
        done.release()
      }
    })
    if (!waiter(done, defaultTimeout)) return null
    error?.let { fail("Children of $container: $it") }
    return all
  }

  fun computePresentation(value: XValue, waiter: (Semaphore, Duration) -> Boolean): XTestValueNode? =
    computePresentation(value, defaultTimeout, waiter).takeIf { it.myValue != null }

  /** The presentation the value gives a tree node (no value text when the waiter gave up). */
  fun computePresentation(value: XValue, timeout: Duration, waiter: (Semaphore, Duration) -> Boolean): XTestValueNode {
    val node = XTestValueNode()
    value.computePresentation(node, XValuePlace.TREE)
    waiter(node.presented, timeout)
    return node
  }

  /** Evaluates [expression] in the session's current frame: the value or the error (both null when the waiter gave up). */
  fun evaluate(session: XDebugSession, expression: XExpression, timeout: Duration, waiter: (Semaphore, Duration) -> Boolean): com.intellij.openapi.util.Pair<XValue, String?> {
    val frame = (session as? XDebugSessionImpl)?.currentStackFrame ?: fail("Session $session is not suspended at a frame")
    val evaluator = frame.evaluator ?: fail("Frame ${frame.name} has no evaluator")
    val callback = XTestEvaluationCallback()
    evaluator.evaluate(expression, callback, frame.sourcePosition)
    return callback.waitFor(timeout, waiter)
  }

  /** Waits until the session's debug process has set [breakpoint] in the target. */
  fun waitForBreakpointVerified(breakpoint: XLineBreakpoint<*>, session: XDebugSessionImpl, timeout: Duration = defaultTimeout) {
    if (!pumpMessages(timeout) { session.isBreakpointVerified(breakpoint) })
      fail("Breakpoint $breakpoint was not verified in ${timeout.toMillis()} ms")
  }

  fun disposeDebugSession(session: XDebugSession) {
    if (session is XDebugSessionImpl) session.stopSession() else session.stop()
  }
}
