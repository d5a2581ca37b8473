package com.jetbrains.rider.test.scriptingApi

import com.intellij.codeInsight.hints.presentation.WithAttributesPresentation
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.rider.debugger.DFA.EditorInteraction.DFAEditorInteraction
import com.jetbrains.rider.debugger.DotNetStackFrame
import com.jetbrains.rider.debugger.DotNetValue

fun DebugTestExecutionContext.dumpDFA(waitForPause: Boolean = true) {
//  waitForPause and waitForDFA should be executed before for consecutive calls dumpDFA() under single pause
  if (waitForPause) waitForPause()
  waitForDFA()
  val stackFrame = XDebuggerManager.getInstance(project).currentSession?.currentStackFrame as? DotNetStackFrame
                   ?: error("not null current frame is expected here")
  val position = stackFrame.sourcePosition ?: error("not null source position is expected here")
  val document = DotNetValue.fileDocumentManager.getDocument(position.file) ?: error("not null document is expected here")
  // first() throws if no open editor shows this document, so the error below only covers an editor
  // that is not an EditorImpl.
  val editor = EditorFactory.getInstance().allEditors.first { it.document == document } as? EditorImpl
               ?: error("not null editor is expected here")
  val highlighters = editor.markupModel.allHighlighters

  // Line and column are printed 1-based. For example, offset 105 on a line starting at offset 100
  // prints column 6.
  printlnIndented("Current position: (${position.line + 1}, ${position.offset - document.getLineStartOffset(position.line) + 1}), ${position.file.name}")

  printlnIndented("All highlighters:")
  // Only highlighters carrying DFA_KEY are listed. The "All highlighters:" header is printed even
  // when none match.
  highlighters
    .filter { it.isValid && it.getUserData(DFAEditorInteraction.DFA_KEY) != null }
    .sortedBy { it.startOffset }.sortedWith(compareBy({ it.startOffset }, { -it.endOffset }))
    .forEach {
      val start = document.getLineNumber(it.startOffset)
      val end = document.getLineNumber(it.endOffset)
      printlnIndented("(${start + 1}, ${it.startOffset - document.getLineStartOffset(start) + 1}) - (${end + 1}, ${it.endOffset - document.getLineStartOffset(end) + 1})")
    }

  val executedFlowHighlighters = highlighters
    .filter {
      it.isValid && it.getUserData(DFAEditorInteraction.DFA_EXECUTED_FLOW_KEY) != null
    }
    .sortedBy { it.startOffset }.sortedWith(
      compareBy({ it.startOffset }, { -it.endOffset }))
    .toTypedArray()
  // This section and the exception sections are printed only when they have entries.
  if (executedFlowHighlighters.any()) {
    printlnIndented("Execution flow highlighters:")
    executedFlowHighlighters.forEach {
      val start = document.getLineNumber(it.startOffset)
      val end = document.getLineNumber(it.endOffset)
      printlnIndented("(${start + 1}, ${it.startOffset - document.getLineStartOffset(start) + 1}) - (${end + 1}, ${it.endOffset - document.getLineStartOffset(end) + 1})")
    }
  }

  val allInlays = editor.inlayModel.getInlineElementsInRange(0, editor.document.textLength)
  printlnIndented("All inlays:")
  allInlays
    .filter { it.isValid && (it.renderer.toString() == "= true" || it.renderer.toString() == "= false") }
    .forEach {
      val line = document.getLineNumber(it.offset)
      val text = it.renderer.toString()
      printlnIndented("(${line + 1}, ${it.offset - document.getLineStartOffset(line) + 1}), \"$text\"")
    }

  val exceptionRanges = highlighters
    .filter {
      // The key holds a nullable Boolean, so both false and absent exclude the highlighter.
      it.isValid && it.getUserData(DFAEditorInteraction.DFA_EXCEPTION_INLAY_KEY) == true
    }
    .sortedWith(compareBy({ it.startOffset }, { -it.endOffset }))
  if (exceptionRanges.isNotEmpty()) {
    printlnIndented("Exception ranges:")
    exceptionRanges.forEach {
      val start = document.getLineNumber(it.startOffset)
      val end = document.getLineNumber(it.endOffset)
      printlnIndented("(${start + 1}, ${it.startOffset - document.getLineStartOffset(start) + 1}) - (${end + 1}, ${it.endOffset - document.getLineStartOffset(end) + 1})")
    }
  }
  val exceptionInlayInfos = allInlays
    .filter {
      it.isValid && it.getUserData(DFAEditorInteraction.DFA_EXCEPTION_INLAY_KEY) == true
    }
    .sortedBy { it.offset }
  if (exceptionInlayInfos.isNotEmpty()) {
    printlnIndented("Exception inlay infos:")
    exceptionInlayInfos.forEach {
      val line = document.getLineNumber(it.offset)
      val text = it.renderer.toString()
      printlnIndented("(${line + 1}, ${it.offset - document.getLineStartOffset(line) + 1}), \"$text\"")
    }
  }

  val dfaWorkIndicatorHighlighters = highlighters.filter {
    it.getUserData(DFAEditorInteraction.DFA_ANALYSIS_WORK_INDICATOR) != null
  }
  if (dfaWorkIndicatorHighlighters.any()) {
    // The printed span runs from the smallest start to the largest end across all indicator
    // highlighters.
    val startOffset = dfaWorkIndicatorHighlighters.minBy { it.startOffset }.startOffset
    val startLine = document.getLineNumber(startOffset)
    val startCol = startOffset - document.getLineStartOffset(startLine)
    val endOffset = dfaWorkIndicatorHighlighters.maxBy { it.endOffset }.endOffset
    val endLine = document.getLineNumber(endOffset)
    val endCol = endOffset - document.getLineStartOffset(endLine)
    // The indicators are checked before printing, so a failed check stops the dump here.
    checkWorkIndicatorsFormSolidLine(dfaWorkIndicatorHighlighters, startLine, endLine, document)
    // Unlike the other output, this line and column are 0-based.
    printlnIndented("DFA work indicator highlighter: (${startLine}, ${startCol}) - (${endLine}, ${endCol})")
  }

  val iterationInfos = allInlays
    .filter {
      it.isValid && it.getUserData(DFAEditorInteraction.DFA_ITERATION_SWITCHER) != null
    }
    .sortedBy { it.offset }
    .toList()
  if (iterationInfos.any()) {
    // print leaves the line open, so the first entry's output continues on this line.
    print("DFA iteration infos: ")
    iterationInfos.groupBy { it.offset }.forEach {
      // Each offset must carry exactly three switcher inlays, read in order as first, second and
      // third.
      if (it.value.size != 3) throw IllegalStateException("Always expected to have 3 items")
      val first = it.value[0].renderer.toString()
      var second = it.value[1].renderer.toString()
      val third = it.value[2].renderer.toString()
      // The hyperlink-colored part of the presentation is the currently selected iteration
      val p = it.value[1].renderer.unwrapSequencePresentation().presentations.first { presentation ->
        (presentation as WithAttributesPresentation).textAttributesKey == EditorColors.REFERENCE_HYPERLINK_COLOR
      }
      // The selected iteration's text inside the second part is replaced by its selected-element
      // form.
      second = second.replace(p.toString(), transformToSelectedElementPresentation(p.toString()))
      val line = document.getLineNumber(it.key)
      val text = "$first $second $third"
      printlnIndented("(${line + 1}, ${it.key - document.getLineStartOffset(line) + 1}), \"" + text + "\"")
    }
  }

  printlnIndented("")
}
