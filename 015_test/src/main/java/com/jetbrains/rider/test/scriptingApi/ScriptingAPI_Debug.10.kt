package com.jetbrains.rider.test.scriptingApi

import com.intellij.ide.DataManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.startOnUiAsync
import com.intellij.openapi.util.Key
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.SuspendPolicy
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointImpl
import com.jetbrains.rd.platform.util.toPromise
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.debugger.getDotnetDebugProcessOrThrow
import com.jetbrains.rider.debugger.getExistingExceptionBreakpoint
import com.jetbrains.rider.debugger.normalizeTypeName
import com.jetbrains.rider.debugger.toggleMuteException
import com.jetbrains.rider.debugger.actions.RiderJumpToStatementAction
import com.jetbrains.rider.debugger.breakpoint.DotNetExceptionBreakpointProperties
import com.jetbrains.rider.debugger.breakpoint.DotNetExceptionBreakpointType
import com.jetbrains.rider.debugger.breakpoint.DotNetLineBreakpointProperties
import com.jetbrains.rider.model.debuggerWorker.ExceptionModel
import com.jetbrains.rider.model.debuggerWorker.ExceptionModelType
import com.jetbrains.rider.projectView.solutionDirectory
import com.jetbrains.rider.test.debugger.XDebuggerTestHelper
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import com.jetbrains.rider.test.framework.getFileWithExtension
import java.io.File
import java.time.Duration
import kotlin.test.fail

fun File.assertAnySymbolFileExists() : File
{
  // A .pdb is looked up through getFileWithExtension, while .mdb is appended to the full path
  // (Foo.dll -> Foo.dll.mdb). Either file is enough to pass.
  if (!this.getFileWithExtension(".pdb").isFile && !File(this.absolutePath + ".mdb").isFile)
    fail("There is no pdb/mdb for assembly $this")

  return this
}

fun SolutionApiFacade.removeAllBreakpoints() = removeAllBreakpoints(this.project)
fun removeAllBreakpoints(project: Project) = XDebuggerTestHelper.removeAllBreakpoints(project)

fun SolutionApiFacade.setNextStatement(projectFile: String, lineNumber: Int) {
  val file = getVirtualFileFromPath(projectFile, project.solutionDirectory)
  // lineNumber is 1-based and the action takes a 0-based line, so line 10 jumps to index 9.
  RiderJumpToStatementAction.executeWithLineNumberForceOpenEditor(file, project, "TestFramework", lineNumber - 1)
}


fun SolutionApiFacade.disableSystemExceptionBreakpoint()
{
  disableExceptionBreakpoint("System.Exception", this.project)
}

fun disableExceptionBreakpoint(exceptionName: String, project: Project) {
  val breakpoints = XDebuggerTestHelper.getBreakpoints(XDebuggerManager.getInstance(project).breakpointManager)
  // Throws NoSuchElementException if nothing matches. The name is compared exactly, without
  // normalizeTypeName.
  val breakpoint = breakpoints.first { it.properties is DotNetExceptionBreakpointProperties && (it.properties as DotNetExceptionBreakpointProperties).exception == exceptionName }
  // The breakpoint stays registered but no longer suspends.
  breakpoint.suspendPolicy = SuspendPolicy.NONE
}

fun DebugTestExecutionContext.toggleMuteException(exceptionModel: ExceptionModel)
{
  val promise = project.lifetime.startOnUiAsync {
    toggleMuteException(exceptionModel.type, false, exceptionModel.exceptionType, exceptionModel.isSoftDebuggerException, project)
  }.toPromise()

  // The muted state is asserted below, so the check waits until the UI-thread toggle has finished.
  pumpMessages(DebugTestExecutionContext.waitForBackgroundTimeout) {
    // wait for rd (re)set all flags
    promise.isSucceeded
  }

  when (exceptionModel.exceptionType)
  {
    ExceptionModelType.UserHandled,
    ExceptionModelType.Unhandled,
    ExceptionModelType.OthersHandled->
    {
      val breakpoints = XDebuggerManager.getInstance(project).breakpointManager.getBreakpoints(DotNetExceptionBreakpointType::class.java)
      // Both sides are normalized, so differently spelled names of one type still match. Throws if
      // no exception breakpoint exists for the type.
      val targetBreakpoint = breakpoints.first { normalizeTypeName((it.properties as DotNetExceptionBreakpointProperties).exception) == normalizeTypeName(exceptionModel.type) }
      // either the breakpoint does not suspend, or the correspondent flag is cleared
      assert(targetBreakpoint.suspendPolicy == SuspendPolicy.NONE || !targetBreakpoint.getCorrespondentBreakIf(exceptionModel.exceptionType)) { "Suspend policy should be None or correspondent flag must be FALSE after mute" }
    }
    ExceptionModelType.Unknown ->
    {
      error("Unknown exception type")
    }
  }
}

fun SolutionApiFacade.getExceptionBreakpoint(exceptionName: String): XBreakpoint<DotNetExceptionBreakpointProperties> {
  // Throws NullPointerException when no breakpoint exists for exceptionName.
  return getExistingExceptionBreakpoint(exceptionName, this.project)!!
}

/**
 * Only the three "handled/unhandled" flags map to a model type. The "thrown in" flags have none.
 */
fun XBreakpoint<DotNetExceptionBreakpointProperties>.getCorrespondentBreakIf(exceptionType: ExceptionModelType) = when (exceptionType) {
  ExceptionModelType.UserHandled -> breakIfHandledByUserCode
  ExceptionModelType.OthersHandled -> breakIfHandledByOtherCode
  ExceptionModelType.Unhandled -> breakIfUnhandled
  ExceptionModelType.Unknown -> error("Unknown exception type")
}

var XBreakpoint<DotNetExceptionBreakpointProperties>.breakIfHandledByUserCode: Boolean
  get() = this.properties.breakIfHandledByUserCode
  set(value) {
    this.properties.breakIfHandledByUserCode = value
  }

var XBreakpoint<DotNetExceptionBreakpointProperties>.breakIfHandledByOtherCode: Boolean
  get() = this.properties.breakIfHandledByOtherCode
  set(value) {
    this.properties.breakIfHandledByOtherCode = value
  }

var XBreakpoint<DotNetExceptionBreakpointProperties>.breakIfUnhandled: Boolean
  get() = this.properties.breakIfUnhandled
  set(value) {
    this.properties.breakIfUnhandled = value
  }

var XBreakpoint<DotNetExceptionBreakpointProperties>.breakIfThrownInUserCode: Boolean
  get() = this.properties.breakIfThrownInUserCode
  set(value) {
    this.properties.breakIfThrownInUserCode = value
  }

var XBreakpoint<DotNetExceptionBreakpointProperties>.breakIfThrownInExternalCode: Boolean
  get() = this.properties.breakIfThrownInExternalCode
  set(value) {
    this.properties.breakIfThrownInExternalCode = value
  }

/**
 * The map is changed in place, so no setter reports it. fireBreakpointChanged is called afterwards
 * to publish the new thread filter.
 */
fun setThreadIdForBreakpoint(session: XDebugSession?, breakpoint: XLineBreakpoint<*>, threadId: Long) {
  val properties = breakpoint.properties as DotNetLineBreakpointProperties
  // checkNotNull throws IllegalStateException when there is no session. The stop thread is stored
  // per debug process, so each process can keep its own thread for the same breakpoint.
  properties.debugProcessToThreadIdToStopMap[checkNotNull(session).getDotnetDebugProcessOrThrow()] = threadId
  (breakpoint as XLineBreakpointImpl<*>).fireBreakpointChanged()
}

fun SolutionApiFacade.waitForUnitTestsAvailable() {
  // Waits up to one minute until the unit test debug action is both enabled and visible.
  waitForBackendActionUpdate(
    project,
    DataManager.getInstance().dataContext,
    actionPlace = "unknown",
    "RiderUnitTestDebugContextAction",
    WAIT_FOR_UNIT_TEST_ACTION_READY_TIMEOUT,
    requestUpdatesTill = { it.isEnabled && it.isVisible })
}

private val WAIT_FOR_UNIT_TEST_ACTION_READY_TIMEOUT = Duration.ofMinutes(1)

val DEBUG_SESSION_PROVIDER_KEY : Key<IRiderDebugCustomDebugSessionProvider> = Key("RIDER_TEST_DEBUG_SESSION_PROVIDER")
