// Stand-in for the native debugger's path lookup (host code, not fetched): LLDB under the folder named by
// the system property cidr.lldb.home, else the lldb on the PATH.
package com.jetbrains.cidr.execution.debugger

import java.io.File

object CidrDebuggerPathManager {
  @JvmStatic
  fun getLLDBBinFile(relativePath: String, custom: String?, bundled: Boolean): File {
    System.getProperty("cidr.lldb.home")?.let { return File(it, relativePath) }
    val name = File(relativePath).name
    return System.getenv("PATH").orEmpty().split(File.pathSeparator).map { File(it, name) }.firstOrNull { it.canExecute() }
      ?: throw IllegalStateException("no $name found")
  }
}
