// Stand-in for the native debugger's LLDB driver configuration (host code, not fetched): the machine it runs on.
package com.jetbrains.cidr.execution.debugger.backend.lldb

import com.intellij.util.system.OS

class HostMachine(val os: OS)

open class DebuggerDriverConfiguration

class LLDBDriverConfiguration(val hostMachine: HostMachine = HostMachine(OS.CURRENT)) : DebuggerDriverConfiguration()
