package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.frame.XFullValueEvaluator
import com.intellij.xdebugger.frame.presentation.XErrorValuePresentation
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.frame.XWatchesViewImpl
import com.intellij.xdebugger.impl.ui.tree.nodes.WatchesRootNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.debugger.DotNetNamedValue
import com.jetbrains.rider.debugger.DotNetSourcePositionWrapper
import com.jetbrains.rider.model.debuggerWorker.ValueResultKind
import com.jetbrains.rider.test.debugger.XDebuggerTestHelper

import java.awt.Font
import java.time.Duration
import java.util.concurrent.Semaphore

fun DebugTestExecutionContext.evaluateNode(
  pathToNode: Array<String>,
  refreshIfNeeded: Boolean,
  specifyErrorMessage: Boolean = false
): XValueNodeImpl {
  // pathToNode is a path such as Array("this", "node")
  require(pathToNode.isNotEmpty()) { "Not empty pathToNode expected" }
  val tree = ((session as XDebugSessionImpl).sessionTab?.watchesView as? XWatchesViewImpl)?.tree
  val root = tree?.treeModel?.root
  val watchRootNode = root as? WatchesRootNode ?: error("Invalid session state to run the method")
  var nextToCursor: XValueNodeImpl? = null
  var nullableRootNode: WatchesRootNode? = watchRootNode
  for (currentNode: String in pathToNode) {
    val childrenToEvaluate: List<*>
    if (nullableRootNode != null) {
      nullableRootNode.computeChildren()
      childrenToEvaluate = nullableRootNode.children
      // The watches root is searched only for the first path element; later elements descend from
      // the node just found.
      nullableRootNode = null
    } else {
      nextToCursor!!.computeChildren()
      childrenToEvaluate = nextToCursor!!.children
    }
    
    val found = childrenToEvaluate
      .filterIsInstance<XValueNodeImpl>()
      .firstOrNull { it.name == currentNode }
    
    nextToCursor = found ?: throw IllegalArgumentException("Could not find a node $currentNode")
    
    // Ensure the node has been processed before calling `DotNetNamedValue.getObjectProperties`
    if (pumpMessages(Duration.ofSeconds(15)) { nextToCursor!!.valuePresentation != null }) {
      if (!specifyErrorMessage && nextToCursor!!.valuePresentation is XErrorValuePresentation) {
        printlnIndented("Evaluation of \"$currentNode\" node fails")
      } else {
        printlnIndented("Processing a \"$currentNode\" node with value \"${nextToCursor!!.rawValue}\"")
      }
    }
    
    // Throws ClassCastException if the node's value is not a DotNetNamedValue.
    val properties = (nextToCursor!!.valueContainer as DotNetNamedValue).objectProperties
    val zeroNode = properties?.valueResultKind
    // Refresh runs only for the two refreshable error kinds; null properties skip it.
    if (refreshIfNeeded) {
      if (zeroNode == ValueResultKind.ErrorAllowRefresh ||
          zeroNode == ValueResultKind.ErrorAllowForceRefresh) {
        
        val x = nextToCursor!!.fullValueEvaluator
          ?: error("FullValueEvaluator must not be null in case we failed to get value")
        
        // Refresh a node
        run {
          val animationFinishedSemaphore = Semaphore(0)
          printlnIndented("Refresh a node \"${nextToCursor!!.name}\", value before refresh: \"${nextToCursor!!.rawValue}\"")
          var success = false
          // The semaphore is released on both success and error, so success tells the outcomes
          // apart.
          x.startEvaluation(object : XFullValueEvaluator.XFullValueEvaluationCallback {
            override fun evaluated(fullValue: String, font: Font?) {
              success = true
              animationFinishedSemaphore.release()
            }
            
            override fun errorOccurred(errorMessage: String) {
              animationFinishedSemaphore.release()
            }
          })
          // A timeout fails the test, while a failed refresh is only logged.
          if (!waiter(animationFinishedSemaphore, Duration.ofSeconds(15), "evaluateNode"))
            error("Could not refresh node \"${nextToCursor!!.name}\" within 15 s")
          
          if (!success) {
            printlnIndented("Could not refresh node \"${nextToCursor!!.name}\" successfully")
          } else {
            printlnIndented("\"${nextToCursor!!.name}\" node was refreshed successfully, value: \"${nextToCursor!!.rawValue}\"")
          }
        }
      }
    }
  }

  printlnIndented("\n")
  // Returns the node matching the last path element.
  return nextToCursor!!
}

fun getCurrentFileName(position: XSourcePosition): String {
  val dotNetPosition = position as DotNetSourcePositionWrapper
  return dotNetPosition.location
}

fun DebugTestExecutionContext.waitForBreakpointSet(breakpoint: XLineBreakpoint<out XBreakpointProperties<*>>?) {
  // A null breakpoint is a no-op.
  breakpoint ?: return
  XDebuggerTestHelper.waitForBreakpointVerified(breakpoint, session as XDebugSessionImpl)
}

private fun removeBreakpointsOf(project: Project, breakpoints: List<XLineBreakpoint<*>>) {
  val xDebuggerManager = XDebuggerManager.getInstance(project)
  // Breakpoint removal runs in a write action, and this call blocks until it finishes.
  WriteAction.runAndWait<Throwable> {
    breakpoints.forEach { xDebuggerManager.breakpointManager.removeBreakpoint(it) }
  }
}

/**
 * Always throws.
 */
private fun breakpointAlreadySet(projectFile: String, line: Int, breakpoints: List<XLineBreakpoint<*>>) {
  error("Breakpoint on $projectFile:$line is already set. Use `removeAllBreakpoints` to get rid of them")
}

private fun DebugTestExecutionContext.dumpLocalsWithIndent(
  maxDepth: Int,
  excludeList: List<String>
) {
  dumpLocals(maxDepth, excludeList)
}

typealias LineNumber = Int

internal
fun checkWorkIndicatorsFormSolidLine(
  dfaWorkIndicatorHighlighters: List<RangeHighlighter>,
  dfaStartLine: LineNumber,
  dfaEndLine: LineNumber,
  document: Document
) {
  val progressHighlighters = dfaWorkIndicatorHighlighters.map { document.getLineNumber(it.startOffset) to document.getLineNumber(it.endOffset) }
  val sortedProgressHighlighters = progressHighlighters.sortedWith(compareBy({ it.first }, { it.second })).distinct()
  // Throws on an empty highlighter list, so at least one indicator is required.
  val startLine = sortedProgressHighlighters.first().first
  // Checked only when JVM assertions are enabled; the end-line check below always runs.
  assert(startLine == dfaStartLine)

  var endLine = sortedProgressHighlighters.first().second
  for (highlighter in sortedProgressHighlighters.drop(1)) {
    // Merges sorted line ranges that overlap or touch: (3,5) then (6,8) gives endLine 8 because
    // 5+1 >= 6, but (3,5) then (7,9) leaves endLine at 5, and since starts are sorted no later
    // range can bridge that gap.
    if (endLine + 1 >= highlighter.first && endLine < highlighter.second)
      endLine = highlighter.second
  }

  if (endLine != dfaEndLine)
    // Line numbers from getLineNumber are zero-based, so one is added to print editor lines.
    error("DFA work indicator highlighters don't form a solid line (${sortedProgressHighlighters.joinToString { "${it.first + 1} - ${it.second + 1}" }})")
}
