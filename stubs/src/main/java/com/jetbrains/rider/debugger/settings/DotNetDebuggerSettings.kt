// Stand-in for the product frontend's .NET debugger settings (host code, not fetched): application-wide options
// with their defaults.
package com.jetbrains.rider.debugger.settings

class DotNetDebuggerSettings {
  var enableExternalSourceDebug: Boolean = true
  var enableHeuristicPathResolve: Boolean = false
  var stepIntoAsyncMethods: Boolean = true
  var isJustMyCodeEnabled: Boolean = true
  var evaluationTimeoutMs: Int = 5000

  companion object {
    private val instance = DotNetDebuggerSettings()

    @JvmStatic
    fun getInstance(): DotNetDebuggerSettings = instance
  }
}
