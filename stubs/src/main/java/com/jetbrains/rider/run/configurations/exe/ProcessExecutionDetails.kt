// Stand-in for the product frontend's .NET run-configuration parameters (host code, not fetched): they give the
// executable a run starts, or refuse when it cannot be made.
package com.jetbrains.rider.run.configurations.exe

import com.intellij.execution.CantRunException

/** How a process is to be started (the default: as the configuration says). */
enum class ProcessExecutionDetails { Default }

class DotNetExecutable(val exePath: String)

/** The parameters of a .NET run configuration: the executable its settings name, if any. */
open class DotNetExecutableParameters(val exePath: String?) {
  suspend fun toDotNetExecutableSuspending(details: ProcessExecutionDetails): DotNetExecutable =
    DotNetExecutable(exePath ?: throw CantRunException("no executable is set"))
}
