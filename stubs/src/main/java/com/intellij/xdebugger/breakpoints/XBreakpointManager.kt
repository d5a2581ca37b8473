// Stand-in for the IDE platform's breakpoint manager (host code, not fetched): the project's breakpoints;
// listeners are told of each added, changed and removed one.
package com.intellij.xdebugger.breakpoints

import java.util.concurrent.CopyOnWriteArrayList

class XBreakpointManager {
  interface Listener {
    fun breakpointAdded(breakpoint: XBreakpoint<*>) {}
    fun breakpointRemoved(breakpoint: XBreakpoint<*>) {}
    fun breakpointChanged(breakpoint: XBreakpoint<*>) {}
  }

  private val breakpoints = CopyOnWriteArrayList<XBreakpoint<*>>()
  private val listeners = CopyOnWriteArrayList<Listener>()

  val allBreakpoints: Array<XBreakpoint<*>> get() = breakpoints.toTypedArray()

  fun addListener(listener: Listener) { listeners += listener }

  fun <P : XBreakpointProperties<*>?> addLineBreakpoint(type: XLineBreakpointType<P>, fileUrl: String, line: Int, properties: P): XLineBreakpoint<P> =
    XLineBreakpoint(type, properties, fileUrl, line).also { add(it) }

  fun <B : XBreakpoint<P>, P : XBreakpointProperties<*>?> addBreakpoint(type: XBreakpointType<B, P>, properties: P): XBreakpoint<P> =
    XBreakpoint(type, properties).also { add(it) }

  private fun add(breakpoint: XBreakpoint<*>) {
    breakpoints += breakpoint
    listeners.forEach { it.breakpointAdded(breakpoint) }
  }

  fun removeBreakpoint(breakpoint: XBreakpoint<*>) {
    if (breakpoints.remove(breakpoint)) listeners.forEach { it.breakpointRemoved(breakpoint) }
  }

  fun fireBreakpointChanged(breakpoint: XBreakpoint<*>) = listeners.forEach { it.breakpointChanged(breakpoint) }

  @Suppress("UNCHECKED_CAST")
  fun <B : XBreakpoint<P>, P : XBreakpointProperties<*>?> getBreakpoints(type: XBreakpointType<B, P>): Collection<B> =
    breakpoints.filter { it.type === type }.map { it as B }

  @Suppress("UNCHECKED_CAST")
  fun <B : XBreakpoint<P>, P : XBreakpointProperties<*>?> getBreakpoints(typeClass: Class<out XBreakpointType<B, P>>): Collection<B> =
    breakpoints.filter { typeClass.isInstance(it.type) }.map { it as B }
}
