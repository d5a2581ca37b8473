// Stand-in for the IDE platform's debugger messages (host code, not fetched): the texts of the session states.
package com.intellij.xdebugger

object XDebuggerBundle {
  private val messages = mapOf(
    "debugger.state.message.connected" to "Connected",
    "debugger.state.message.disconnected" to "Disconnected")

  @JvmStatic fun message(key: String, vararg params: Any): String = messages[key] ?: key
}
