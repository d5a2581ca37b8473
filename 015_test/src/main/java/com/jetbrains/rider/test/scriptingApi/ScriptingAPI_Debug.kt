package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.readText
import com.intellij.util.getApplication
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.impl.breakpoints.XBreakpointBase
import com.intellij.xdebugger.impl.breakpoints.XBreakpointUtil
import com.jetbrains.cidr.execution.debugger.breakpoints.CidrExceptionBreakpointType
import com.jetbrains.rider.debugger.breakpoint.DotNetExceptionBreakpointProperties
import com.jetbrains.rider.debugger.breakpoint.DotNetExceptionBreakpointType
import com.jetbrains.rider.debugger.getOrCreateExceptionBreakpoint
import com.jetbrains.rider.model.ProjectExceptionModel
import com.jetbrains.rider.projectView.getSolutionDirectory
import com.jetbrains.rider.test.debugger.XDebuggerTestHelper
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import java.time.Duration

// --- DEBUGGER ---


fun toggleBreakpoint(project: Project, projectFile: String, lineNumber: Int): XLineBreakpoint<*>? {
    return addBreakpointImpl(project, projectFile, lineNumber) { existing ->
        val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager
        // Breakpoint removal runs inside a write action.
        getApplication().runWriteAction {
            existing.forEach { breakpointManager.removeBreakpoint(it) }
        }
    }
}

fun SolutionApiFacade.toggleBreakpoint(projectFile: String, lineNumber: Int) = toggleBreakpoint(project, projectFile, lineNumber)

fun addBreakpoint(project: Project, projectFile: String, lineNumber: Int): XLineBreakpoint<*>? {
    // An existing breakpoint is left untouched. The result is then null, not the existing
    // breakpoint.
    return addBreakpointImpl(project, projectFile, lineNumber) { println("Breakpoint at $projectFile:$lineNumber already exists") }
}

private fun addBreakpointImpl(
    project: Project,
    projectFile: String,
    lineNumber: Int,
    withExistingBreakpoints: (List<XLineBreakpoint<*>>) -> Unit
): XLineBreakpoint<*>? {
    val virtualFileFromPath = getVirtualFileFromPath(projectFile, getSolutionDirectory(project))
    val xDebuggerManager = XDebuggerManager.getInstance(project)
    // Callers pass 1-based line numbers but XLineBreakpoint.line is 0-based, so line 12 here is
    // stored as 11.
    val existingBreakpoints = xDebuggerManager.breakpointManager.allBreakpoints
        .filterIsInstance<XLineBreakpoint<*>>()
        .filter { it.line == lineNumber - 1 && VirtualFileManager.getInstance().findFileByUrl(it.fileUrl) == virtualFileFromPath }
    // Any matching breakpoint counts, so a second call on the same line never adds a duplicate.
    // The result is null whenever breakpoints were already there.
    if (existingBreakpoints.any()) {
        withExistingBreakpoints(existingBreakpoints)
        return null
    }
    return XDebuggerTestHelper.toggleBreakpoint(project, virtualFileFromPath, lineNumber - 1)
}

fun toggleCppExceptionBreakpointEnabling(project: Project) {
    // first() throws if no C++ exception breakpoint type is registered. single() throws unless
    // exactly one such breakpoint exists.
    val type = XBreakpointUtil.breakpointTypes().filterIsInstance<CidrExceptionBreakpointType>().first()
    val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager
    val existingBreakpoint =
        breakpointManager.getBreakpoints(type).single()
    existingBreakpoint.isEnabled = !existingBreakpoint.isEnabled
}

fun toggleExceptionBreakpoint(project: Project, exceptionName: String,
                              breakIfHandledByUserCode: Boolean = false,
                              breakIfHandledByOtherCode: Boolean = true,
                              breakIfUnhandled: Boolean = true,
                              breakIfThrownInUserCode: Boolean = true,
                              breakIfThrownInExternalCode: Boolean = true,
): XBreakpoint<DotNetExceptionBreakpointProperties> {
    val type = XBreakpointUtil.breakpointTypes().filterIsInstance<DotNetExceptionBreakpointType>().first()
    // "System.Exception" gives shortName "Exception" and namespace "System". A name with no dot
    // gives an empty namespace.
    val shortName = exceptionName.split(".").last()
    val namespaceName = exceptionName.removeSuffix(shortName).trimEnd('.')
    val xBreakpoint = getOrCreateExceptionBreakpoint(ProjectExceptionModel(namespaceName, exceptionName, shortName, true), project, type)
    // Despite the name, this always enables the breakpoint and overwrites all five flags. It never
    // turns it off.
    xBreakpoint.isEnabled = true
    xBreakpoint.breakIfHandledByUserCode = breakIfHandledByUserCode
    xBreakpoint.breakIfHandledByOtherCode = breakIfHandledByOtherCode
    xBreakpoint.breakIfUnhandled = breakIfUnhandled
    xBreakpoint.breakIfThrownInUserCode = breakIfThrownInUserCode
    xBreakpoint.breakIfThrownInExternalCode = breakIfThrownInExternalCode
    (xBreakpoint as? XBreakpointBase<*, *, *>)?.fireBreakpointChanged()
    return xBreakpoint
}

fun SolutionApiFacade.toggleExceptionBreakpoint(
    exceptionName: String,
    breakIfHandledByUserCode: Boolean,
    breakIfHandledByOtherCode: Boolean,
    breakIfUnhandled: Boolean,
    breakIfThrownInUserCode: Boolean,
    breakIfThrownInExternalCode: Boolean,
): XBreakpoint<DotNetExceptionBreakpointProperties> {
    return toggleExceptionBreakpoint(project, exceptionName, breakIfHandledByUserCode, breakIfHandledByOtherCode, breakIfUnhandled, breakIfThrownInUserCode, breakIfThrownInExternalCode)
}

fun toggleSystemExceptionBreakpoint(project: Project,
                                    breakIfHandledByUserCode: Boolean = false,
                                    breakIfHandledByOtherCode: Boolean = true,
                                    breakIfUnhandled: Boolean = true,
                                    breakIfThrownInUserCode: Boolean = true,
                                    breakIfThrownInExternalCode: Boolean = true,
) = toggleExceptionBreakpoint(project, "System.Exception", breakIfHandledByUserCode, breakIfHandledByOtherCode, breakIfUnhandled, breakIfThrownInUserCode, breakIfThrownInExternalCode)

fun SolutionApiFacade.toggleSystemExceptionBreakpoint(breakIfHandledByUserCode: Boolean = false,
                                                      breakIfHandledByOtherCode: Boolean = true,
                                                      breakIfUnhandled: Boolean = true,
                                                      breakIfThrownInUserCode: Boolean = true,
                                                      breakIfThrownInExternalCode: Boolean = true,
) = toggleExceptionBreakpoint(project, "System.Exception", breakIfHandledByUserCode, breakIfHandledByOtherCode, breakIfUnhandled, breakIfThrownInUserCode, breakIfThrownInExternalCode)

fun disableSystemExceptionBreakpoint(project: Project) = disableExceptionBreakpoint("System.Exception", project)

private fun getLinesContainingString(text: String, searchString: String): List<Int> {
    val lineNumbers = mutableListOf<Int>()
    val lines = text.lines()
    lines.forEachIndexed { index, line ->
        if (line.contains(searchString)) {
            // Line numbers are 1-based to match the toggle and add functions. Text "a\nfoo\nfoo"
            // searched for "foo" gives [2, 3].
            lineNumbers.add(index + 1)
        }
    }
    return lineNumbers
}

fun addBreakpointsByPattern(project: Project, projectFile: String, pattern: String) : Int {
    val virtualFileFromPath = getVirtualFileFromPath(projectFile, getSolutionDirectory(project))
    val lineNumbers = getLinesContainingString(virtualFileFromPath.readText(), pattern)
    for (lineNumber in lineNumbers) {
        addBreakpoint(project, projectFile, lineNumber)
    }

    // This counts matching lines, not breakpoints added. Lines that already had a breakpoint are
    // skipped but still counted.
    return lineNumbers.size
}

fun toggleBreakpointsByPattern(project: Project, projectFile: String, pattern: String) : Int {
    val virtualFileFromPath = getVirtualFileFromPath(projectFile, getSolutionDirectory(project))
    val lineNumbers = getLinesContainingString(virtualFileFromPath.readText(), pattern)
    for (lineNumber in lineNumbers) {
        // On matching lines that already hold breakpoints, those breakpoints are removed rather
        // than added.
        toggleBreakpoint(project, projectFile, lineNumber)
    }

    return lineNumbers.size
}

fun toggleConditionalBreakpoint(project: Project, projectFile: String, lineNumber: Int, condition: String) {
    // This toggle does not look for existing breakpoints first. If it yields null, the !! below
    // throws.
    val breakpoint = toggleBreakpoint(project, getVirtualFileFromPath(projectFile, getSolutionDirectory(project)), lineNumber)
    getApplication().runWriteAction {
        // The condition is set under a write action.
        breakpoint!!.condition = condition
    }
}

fun SolutionApiFacade.toggleConditionalBreakpoint(projectFile: String, lineNumber: Int, condition: String) = toggleConditionalBreakpoint(project, projectFile, lineNumber, condition)

fun withBreakpoint(project: Project, projectFile: String, lineNumber: Int, action: (XLineBreakpoint<*>?) -> Unit) {
    try {
        // Toggling twice restores the previous state. If a breakpoint already existed, the first
        // toggle removes it and the action gets null, and the toggle in finally puts one back.
        val b = toggleBreakpoint(project, projectFile, lineNumber)
        action(b)
    }
    finally {
        toggleBreakpoint(project, projectFile, lineNumber)
    }
}

fun toggleBreakpoint(project: Project, vfile: VirtualFile, lineNumber: Int): XLineBreakpoint<*>? {
    // The helper takes a 0-based line, so the 1-based input is shifted down by one.
    return XDebuggerTestHelper.toggleBreakpoint(project, vfile, lineNumber - 1)
}

fun SolutionApiFacade.toggleBreakpoint(vfile: VirtualFile, lineNumber: Int) {
    toggleBreakpoint(project, vfile, lineNumber)
}
