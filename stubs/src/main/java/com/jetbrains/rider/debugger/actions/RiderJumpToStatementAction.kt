// Stand-in for the product frontend's set-next-statement action (host code, not fetched): the current .NET
// debug session of the project is asked to continue at the line.
package com.jetbrains.rider.debugger.actions

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.rider.debugger.DotNetDebugProcess

object RiderJumpToStatementAction {
  fun executeWithLineNumberForceOpenEditor(file: VirtualFile, project: Project, place: String, line: Int) {
    val process = XDebuggerManager.getInstance(project).currentSession?.debugProcess as? DotNetDebugProcess ?: error("No .NET debug session")
    process.nextStatement = file to line
  }
}
