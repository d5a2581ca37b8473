/*
 * Drives a real EditorImpl for tests: state is read straight from its document, caret and
 * selection models, and typing, caret moves, edits, actions and lookup checks go through the
 * platform and scripting helpers. Most mutating calls end with afterAction, whose settling
 * behaviour each subclass defines. Many waits and caret helpers first call
 * waitForAllSpeculativeActivitiesToComplete, which waits on the patch engine, so the editor is
 * read only after pending speculative work has settled. Direct document edits run as write actions
 * wrapped in a command, so they can be undone.
 */
package com.jetbrains.rider.test.facades.editor.patchEngine

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.util.application
import com.jetbrains.rd.ide.editor.EditorSynchronizerBase
import com.jetbrains.rd.ide.model.BackendDaemonStateEnum
import com.jetbrains.rdclient.daemon.DaemonKind
import com.jetbrains.rdclient.daemon.util.presentableName
import com.jetbrains.rdclient.document.getEditorSynchronizer
import com.jetbrains.rdclient.testFramework.waitLookupItems
import com.jetbrains.rider.test.waitForPatchEngine
import com.jetbrains.rider.test.asserts.shouldBeTrue
import com.jetbrains.rider.test.facades.editor.BaseEditorFacade
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.scriptingApi.canExecuteAction
import com.jetbrains.rider.test.scriptingApi.executeAction
import com.jetbrains.rider.test.scriptingApi.callActionAndHandlePopup
import com.jetbrains.rider.test.scriptingApi.callAltEnterMenu
import com.jetbrains.rider.test.scriptingApi.deleteAllText
import com.jetbrains.rider.test.scriptingApi.ensureThereIsNoLookup
import com.jetbrains.rider.test.scriptingApi.findAndSelectRequiredItemInLookUp
import com.jetbrains.rider.test.scriptingApi.hideLookup
import com.jetbrains.rider.test.scriptingApi.setSelection
import com.jetbrains.rider.test.scriptingApi.waitForActiveLookup
import com.jetbrains.rider.test.scriptingApi.waitForActiveTemplate
import com.jetbrains.rider.test.scriptingApi.waitForCompletion
import com.jetbrains.rider.test.scriptingApi.waitForDaemon
import com.jetbrains.rider.test.scriptingApi.waitForTemplateVariable
import com.jetbrains.rider.test.scriptingApi.waitLookupItemsWithFullPresentation

import java.awt.Dimension
import java.awt.Point
import java.time.Duration

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.time.toJavaDuration

abstract class PatchEngineEditorFacadeBase(override val project: Project, override val editorImpl: EditorImpl) : BaseEditorFacade() {
  override val text: String
    get() = editorImpl.document.text
  override val lineCount: Int
    get() = editorImpl.document.lineCount
  override val selectedText: String?
    get() = editorImpl.selectionModel.selectedText
  override val caretOffset: Int
    get() = editorImpl.caretModel.offset
  /**
   * Waits for lookup items first; the non-null assertion throws if no lookup is active, and a
   * lookup with no current item fails with its own description in the message.
   */
  override val currentLookupItemString: String
    get() {
      waitLookupItems()
      val lookup = LookupManager.getActiveLookup(editorImpl)!!
      return lookup.currentItem?.lookupString ?: error("currentItem == null. $lookup")
    }

  override fun waitForDaemon(timeout: Duration, ignoreErrors: Boolean, kind: DaemonKind) {
    // Settling speculative activity first means the daemon is checked against the final text
    // rather than text still being patched.
    waitForAllSpeculativeActivitiesToComplete()
    editorImpl.waitForDaemon(timeout, ignoreErrors, kind)
  }

  override fun waitForDaemon(timeout: Duration, ignoreErrors: Boolean, state: BackendDaemonStateEnum) {
    waitForAllSpeculativeActivitiesToComplete()
    editorImpl.waitForDaemon(timeout, ignoreErrors, state)
  }

  override fun getLineEndOffset(line: Int): Int {
    return editorImpl.document.getLineEndOffset(line)
  }

  override fun setCaretBeforeWord(word: String, regexToFindIn: String?) {
    waitForAllSpeculativeActivitiesToComplete()
    // The search starts at the first regex match, or at 0 without a regex. For example, in "a foo
    // b foo" with regex "b", the search starts at 6 and finds "foo" at 8. A missing word fails
    // through shouldBeTrue.
    var offset = 0
    if (regexToFindIn != null)
      offset = getStartIndexForRegexMatchInEditor(regexToFindIn)
    val indexOfWordStart = editorImpl.document.text.indexOf(word, offset)
    val documentPresentableName = editorImpl.document.presentableName()
    (indexOfWordStart != -1).shouldBeTrue("word '$word' is not found in the '$documentPresentableName'")

    this.moveToOffset(indexOfWordStart)
    frameworkLogger.info("Set caret before word '$word' to offset: $indexOfWordStart")
  }

  override fun setCaretAfterWord(word: String, regexToFindIn: String?) {
    waitForAllSpeculativeActivitiesToComplete()
    var offset = 0
    if (regexToFindIn != null)
      offset = getStartIndexForRegexMatchInEditor(regexToFindIn)
    val indexOfWordStart = editorImpl.document.text.indexOf(word, offset)
    val documentPresentableName = editorImpl.document.presentableName()
    (indexOfWordStart != -1).shouldBeTrue("word '$word' is not found in the '$documentPresentableName'")

    // With "foo" found at 8, the caret goes to 11, just past its last character.
    val indexAfterWord = indexOfWordStart + word.length
    this.moveToOffset(indexAfterWord)
    frameworkLogger.info("Set caret after word '$word' to offset: $indexAfterWord")
  }

  /**
   * Clears any selection as a side effect; the non-null assertion throws if the regex matches
   * nothing.
   */
  private fun getStartIndexForRegexMatchInEditor(regex: String): Int {
    frameworkLogger.info("Looking for text match regex: '$regex'")

    editorImpl.selectionModel.removeSelection()
    return Regex(regex).find(editorImpl.document.text)!!.range.first
  }

  override fun setCaretToPosition(line: Int, column: Int, withSelection: Boolean, blockSelection: Boolean, scrollToCaret: Boolean) {
    waitForAllSpeculativeActivitiesToComplete()
    this.updateViewportAfterCaretMove(line)
    this.moveToOffset(0)

    editorImpl.caretModel.moveCaretRelatively(column, line - 1, withSelection, blockSelection, scrollToCaret)
    this.afterAction()
  }

  override fun moveCaretRelatively(line: Int, column: Int, withSelection: Boolean, blockSelection: Boolean, scrollToCaret: Boolean) {
    waitForAllSpeculativeActivitiesToComplete()
    this.updateViewportAfterCaretMove(line)
    // One is subtracted from line here too, so passing 1 keeps the caret on its current line.
    editorImpl.caretModel.moveCaretRelatively(column, line - 1, withSelection, blockSelection, scrollToCaret)
    this.afterAction()
  }

  override fun updateViewportAfterCaretMove(line: Int) {
    // Emulate a visible area of 16 lines around the caret line
    val visualStart = (line - 16).coerceAtLeast(0)
    val visualEnd = (line + 16).coerceAtMost(editorImpl.document.lineCount)
    val from: LogicalPosition = LogicalPosition(visualStart, 0)
    val to: LogicalPosition = LogicalPosition(visualEnd, 0)

    // Viewport height covers the clamped window in pixels, and the view position is placed at the
    // start of that window.
    editorImpl.scrollPane.viewport.setSize(1000, editorImpl.lineHeight * (to.line - from.line))
    editorImpl.scrollPane.viewport.setViewPosition(Point(0, editorImpl.lineHeight * from.line))
    editorImpl.scrollPane.viewport.setExtentSize(Dimension(1000, editorImpl.preferredHeight))


    // Trigger flushing visible area
    (editorImpl.getEditorSynchronizer() as? EditorSynchronizerBase)?.flushVisibleAreaChangesQueue()
    this.afterAction()
  }

  override fun assertIsSelected() {
    // The cast fails unless the selected file editor is a text editor.
    val selectedEditor = (FileEditorManager.getInstance(project).selectedEditor as TextEditor).editor
    require(selectedEditor == editorImpl) {
      "selected editor is not: $editorImpl, but $selectedEditor"
    }
  }

  override fun type(text: String) {
    // Each character is typed separately, and afterAction runs between characters, so every
    // keystroke settles before the next one.
    for (c in text) {
      editorImpl.type(c.toString())
      this.afterAction()
    }
  }

  override fun typeOrCallAction(string: String) {
    // A string that is a registered action id is run as that action; any other string is typed as
    // text.
    if (ActionManager.getInstance().getAction(string) != null) {
      this.callAction(string)
    } else {
      this.type(string)
    }
  }

  override fun moveToOffset(offset: Int) {
    editorImpl.caretModel.moveToOffset(offset)
    editorImpl.selectionModel.removeSelection()
    this.afterAction()
  }

  override fun setSelection(startOffset: Int, endOffset: Int) {
    editorImpl.setSelection(startOffset, endOffset)
    this.afterAction()
  }

  override fun removeSelection() {
    editorImpl.selectionModel.removeSelection()
    this.afterAction()
  }

  override fun insertString(offset: Int, text: String) {
    // The command makes the edit undoable, and the write action is required for modifying the
    // document.
    CommandProcessor.getInstance().executeCommand(project,  {
      application.runWriteAction {
        editorImpl.document.insertString(offset, text)
      }
    }, "insertString", null, UndoConfirmationPolicy.DEFAULT)
    afterAction()
  }

  override fun replaceAll(regex: Regex, getReplacement: (MatchResult) -> String) {
    CommandProcessor.getInstance().executeCommand(project, {
      application.runWriteAction {
        // All matches come from the text as it was before any replacement, so lengthChange shifts
        // later ranges by the growth so far. For example, replacing "x" with "yy" in "x-x": the
        // first replace covers 0..1, lengthChange becomes 1, and the second match at 2 is replaced
        // at 3..4. The end uses range.last + 1 because IntRange is inclusive.
        var lengthChange = 0
        for (match in regex.findAll(editorImpl.document.text)) {
          val replacement = getReplacement(match) ?: continue
          editorImpl.document.replaceString(match.range.first + lengthChange, match.range.last + lengthChange + 1, replacement)
          lengthChange += replacement.length - match.value.length
        }
      }
    }, "Replace all", null, UndoConfirmationPolicy.DEFAULT)

    this.afterAction()
  }

  override fun callAction(actionId: String, repeat: Int) {
    val actionManagerEx = ActionManagerEx.getInstanceEx()
    // The action is looked up once; the non-null assertion throws only when repeat is at least 1
    // and the id is unknown. Repeat 0 does nothing.
    val action = actionManagerEx.getAction(actionId)
    repeat(repeat) {
      // A fresh data context is taken on each run, so every repetition sees the caret and
      // selection left by the previous one.
      val dataContext = editorImpl.dataContext
      executeAction(action!!, dataContext)
      this.afterAction()
    }
  }

  override fun getLookupItems(): List<LookupElement> {
    // Returns an empty list when no lookup is active.
    return LookupManager.getActiveLookup(editorImpl)?.items ?: emptyList()
  }

  override fun canCompleteInsert(): Boolean {
    val dataContext = editorImpl.dataContext
    // True when the choose-lookup-item action is enabled in the editor's current context.
    return canExecuteAction("EditorChooseLookupItem", dataContext)
  }

  override fun callActionAndHandlePopup(actionId: String, throwExceptionIfNoPopup: Boolean, timeout: kotlin.time.Duration, dumpPopupContent: Appendable, onPopup: (popup: ListPopupImpl) -> Unit) {
    // The Kotlin timeout is converted to a Java Duration for the scripting helper.
    editorImpl.callActionAndHandlePopup(actionId, throwExceptionIfNoPopup, timeout.toJavaDuration(), dumpPopupContent, onPopup)
    this.afterAction()
  }

  override fun waitForTemplateVariable(focusedVariableNumber: Int) {
    editorImpl.waitForTemplateVariable(focusedVariableNumber)
  }

  override fun waitLookupItemsWithFullPresentation() {
    editorImpl.waitLookupItemsWithFullPresentation()
  }

  override fun waitForCompletion() {
    waitForAllSpeculativeActivitiesToComplete()
    editorImpl.waitForCompletion()
  }

  override fun waitForActiveTemplate() {
    editorImpl.waitForActiveTemplate()
  }

  override fun hideLookup() {
    editorImpl.hideLookup()
    this.afterAction()
  }

  override fun ensureThereIsNoLookup() {
    waitForAllSpeculativeActivitiesToComplete()
    editorImpl.ensureThereIsNoLookup()
  }

  override fun findAndSelectRequiredItemInLookUp(item: String, tailText: String?, shouldBeBackendItem: Boolean) {
    editorImpl.findAndSelectRequiredItemInLookUp(item, tailText, shouldBeBackendItem)
  }

  override fun checkLookupFocus(focusDegree: LookupFocusDegree): Boolean {
    // Returns false both when no lookup is active and when the active lookup is not a LookupImpl.
    val activeLookup = (LookupManager.getActiveLookup(editorImpl) as? LookupImpl) ?: return false

    return activeLookup.lookupFocusDegree == focusDegree
  }

  override fun waitForActiveLookup() {
    waitForAllSpeculativeActivitiesToComplete()
    editorImpl.waitForActiveLookup()
  }

  override fun waitLookupItems(items: Array<String>, checkExactMatch: Boolean, itemShouldBeSelected: Boolean) {
    waitForAllSpeculativeActivitiesToComplete()
    // Uses a fixed one-minute timeout.
    editorImpl.waitLookupItems(items, checkExactMatch, itemShouldBeSelected, 1.toDuration(DurationUnit.MINUTES).toJavaDuration())
  }

  /**
   * Hook run after each mutating step; subclasses decide how the editor settles before the next
   * call.
   */
  protected abstract fun afterAction()

  override fun waitForAllSpeculativeActivitiesToComplete(timeout: kotlin.time.Duration) {
    // The string labels this wait in the patch engine helper.
    waitForPatchEngine("waitForAllSpeculativeActivitiesToComplete", timeout)
  }

  override fun deleteAllText() {
    editorImpl.deleteAllText()
    this.afterAction()
  }

  override fun removeSecondaryCarets() {
    editorImpl.caretModel.removeSecondaryCarets()
    this.afterAction()
  }

  override fun callAltEnterMenu(throwExceptionIfNoPopup: Boolean, timeout: Duration, onPopup: (ListPopupImpl) -> Unit) {
    editorImpl.callAltEnterMenu(throwExceptionIfNoPopup, timeout) { onPopup(this) }
  }
}
