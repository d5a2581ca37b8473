// Stand-in for the product frontend's .NET exception breakpoint helpers (host code, not fetched): the exception
// breakpoint of a type name is found or added in the project's breakpoint manager; muting an exception clears the
// flag of its kind on that breakpoint.
package com.jetbrains.rider.debugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.jetbrains.rider.debugger.breakpoint.DotNetExceptionBreakpointProperties
import com.jetbrains.rider.debugger.breakpoint.DotNetExceptionBreakpointType
import com.jetbrains.rider.model.ProjectExceptionModel
import com.jetbrains.rider.model.debuggerWorker.ExceptionModelType

/** A type name without generic arity and spaces: "List`1" and "List" are one type. */
fun normalizeTypeName(name: String): String = name.replace(" ", "").substringBefore('`')

fun getExistingExceptionBreakpoint(exceptionName: String, project: Project): XBreakpoint<DotNetExceptionBreakpointProperties>? =
  XDebuggerManager.getInstance(project).breakpointManager.getBreakpoints(DotNetExceptionBreakpointType::class.java)
    .firstOrNull { normalizeTypeName(it.properties.exception) == normalizeTypeName(exceptionName) }

fun getOrCreateExceptionBreakpoint(model: ProjectExceptionModel, project: Project, type: DotNetExceptionBreakpointType): XBreakpoint<DotNetExceptionBreakpointProperties> =
  getExistingExceptionBreakpoint(model.fullName, project)
    ?: XDebuggerManager.getInstance(project).breakpointManager.addBreakpoint(type, DotNetExceptionBreakpointProperties(model.fullName))

/** Stops breaking on [type] exceptions of [exceptionType]'s kind (the breakpoint is made when missing). */
fun toggleMuteException(type: String, isUser: Boolean, exceptionType: ExceptionModelType, isSoftDebuggerException: Boolean, project: Project) {
  val breakpointType = XDebuggerManager.breakpointTypes.filterIsInstance<DotNetExceptionBreakpointType>().first()
  val properties = getOrCreateExceptionBreakpoint(ProjectExceptionModel(type.substringBeforeLast('.', ""), type, type.substringAfterLast('.'), isUser), project, breakpointType).properties
  when (exceptionType) {
    ExceptionModelType.UserHandled -> properties.breakIfHandledByUserCode = false
    ExceptionModelType.OthersHandled -> properties.breakIfHandledByOtherCode = false
    ExceptionModelType.Unhandled -> properties.breakIfUnhandled = false
    ExceptionModelType.Unknown -> Unit
  }
}

fun XDebugSession.getDotnetDebugProcess(): DotNetDebugProcess? = debugProcess as? DotNetDebugProcess

fun XDebugSession.getDotnetDebugProcessOrThrow(): DotNetDebugProcess = dotnetDebugProcessOrThrow
