// Stand-in for the IDE platform's OS process list (host code, not fetched): the processes running on the machine.
package com.intellij.execution.process

object OSProcessUtil {
  @JvmStatic
  fun getProcessList(): Array<ProcessInfo> = ProcessHandle.allProcesses()
    .map { ProcessInfo(it.pid().toInt(), it.info().command().orElse("")) }.toArray { arrayOfNulls<ProcessInfo>(it) }.requireNoNulls()
}
