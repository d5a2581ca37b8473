// Stand-in for the native debugger's watchpoints (host code, not fetched): a data breakpoint on a value's memory,
// for reads, writes or both, living for the frame or for the process; the driver that runs debugger commands.
package com.jetbrains.cidr.execution.debugger.backend

class LLWatchpoint(val id: Int, val expression: String, val accessType: AccessType, val lifetime: Lifetime) {
  enum class AccessType { READ, WRITE, READ_WRITE }
  enum class Lifetime { STACK_FRAME, PERSISTENT }
}

/** Runs debugger commands in the debuggee; what each command printed is kept in order. */
open class DebuggerDriver {
  val commands = java.util.concurrent.CopyOnWriteArrayList<String>()
  open fun executeInterpreterCommand(threadId: Long, frameIndex: Int, command: String): String {
    commands += command
    return ""
  }
}
