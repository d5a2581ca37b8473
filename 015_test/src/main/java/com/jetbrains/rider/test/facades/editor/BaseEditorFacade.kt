/*
 * Implements the editor operations that a test facade offers by turning each into an IDE action or
 * a short sequence of shared steps. Key presses and editing commands go through callAction with an
 * action id, often with a repeat count. The completion helpers combine hideLookup, the lookup-item
 * waits and focus checks in a fixed order, so that assertions only read a lookup once it has
 * settled. Subclasses provide the primitives used here, such as callAction, moveToOffset, type and
 * the waits.
 */
package com.jetbrains.rider.test.facades.editor

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.LookupFocusDegree.FOCUSED
import com.intellij.codeInsight.lookup.LookupFocusDegree.SEMI_FOCUSED
import com.intellij.codeInsight.lookup.LookupFocusDegree.UNFOCUSED
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.fileEditor.ex.IdeDocumentHistory
import com.intellij.ui.popup.list.ListPopupImpl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.util.idea.waitAndPump
import com.jetbrains.rider.test.asserts.shouldBe
import com.jetbrains.rider.test.asserts.shouldBeTrue
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.scriptingApi.executeItem
import com.jetbrains.rider.test.scriptingApi.getLookupPresentation
import com.jetbrains.rider.test.scriptingApi.runBlockingWithFlushing
import com.jetbrains.rider.test.scriptingApi.waitForProjectModelReady
import kotlin.test.assertEquals
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.toJavaDuration

/**
 * Only builds on abstract members such as callAction, moveToOffset, type and getLookupItems, so
 * every concrete facade gets the same sequences of key presses and completion steps.
 */
abstract class BaseEditorFacade : EditorFacade {

  /**
   * Runs the caret move inside a command, because IdeDocumentHistory can mark only the current
   * command as navigation; this lets back and forward navigation see the jump. The command has an
   * empty name and a null group id.
   */
  override fun moveToOffsetAsNavigation(offset: Int) {
    CommandProcessor.getInstance().executeCommand(project, {
      IdeDocumentHistory.getInstance(project).includeCurrentCommandAsNavigation()
      moveToOffset(offset)
    }, "", null)
  }

  override fun replaceAll(pattern: String, getReplacement: (MatchResult) -> String) {
    replaceAll(pattern.toRegex(), getReplacement)
  }

  /**
   * Types one space per repetition instead of calling an action, so a repeat of 0 types nothing.
   */
  override fun pressWhitespace(repeat: Int) {
    repeat(repeat) { type(" ") }
  }

  override fun pressBackspace(repeat: Int) {
    callAction("EditorBackSpace", repeat)
  }

  override fun pressTab(repeat: Int) {
    callAction("EditorTab", repeat)
  }

  override fun pressEnter(repeat: Int) {
    callAction("EditorEnter", repeat)
  }

  override fun pressDelete(repeat: Int) {
    callAction("EditorDelete", repeat)
  }

  override fun pressUpArrow(repeat: Int) {
    callAction("EditorUp", repeat)
  }

  override fun pressDownArrow(repeat: Int) {
    callAction("EditorDown", repeat)
  }

  override fun pressLeftArrow(repeat: Int) {
    callAction("EditorLeft", repeat)
  }

  override fun pressRightArrow(repeat: Int) {
    callAction("EditorRight", repeat)
  }

  override fun undo(repeat: Int) {
    // The dollar sign is escaped so that Kotlin does not treat it as a template; the action id is
    // the literal text "$Undo".
    callAction("\$Undo", repeat)
  }

  override fun redo(repeat: Int) {
    callAction("\$Redo", repeat)
  }

  override fun editorPaste(repeat: Int) {
    callAction("EditorPaste", repeat)
  }

  /**
   * Any open lookup is hidden first so that completion opens afresh. The code waits for that
   * lookup, then closes it so the test goes on with no popup.
   */
  override fun warmUpCompletion() {
    frameworkLogger.info("warming up completion...")
    hideLookup()
    callBasicCompletion()
    waitForCompletion()
    LookupManager.getInstance(project).hideActiveLookup()
    frameworkLogger.info("completion warm up finished")
  }

  override fun callActionAndHandlePopup(actionId: String, throwExceptionIfNoPopup: Boolean, timeout: Duration, dumpPopupContent: Appendable, onPopup: (ListPopupImpl) -> Unit) = Unit

  /**
   * Waits for lookup items before reading them, so the presentations are taken from a filled
   * lookup.
   */
  override fun getLookupPresentationForActiveLookup(): List<LookupElementPresentation> {
    waitLookupItems()
    return getLookupPresentation(getLookupItems())
  }

  /**
   * Reads the current items directly, without the wait used by
   * getLookupPresentationForActiveLookup.
   */
  override val lookupItemsCount: Int get() = getLookupItems().size

  /**
   * A null item accepts whatever is selected now; otherwise that item is found and selected before
   * the space is typed.
   */
  override fun completeWithSpace(item: String?) {
    item?.let(::findAndSelectRequiredItemInLookUp)
    pressWhitespace()
  }

  override fun callBasicCompletion(hideLookupFirst: Boolean) {
    if (hideLookupFirst) hideLookup()
    callAction("CodeCompletion")
  }

  /**
   * Unlike callBasicCompletion, this always hides the open lookup before calling the action.
   */
  override fun callSmartCompletion() {
    hideLookup()
    callAction("SmartTypeCompletion")
  }

  override fun completeStatement() {
    callAction("EditorCompleteStatement")
  }

  override fun chooseLookupItemCompleteStatement() {
    callAction("EditorChooseLookupItemCompleteStatement")
  }

  override fun completeWithTab(item: String?) {
    item?.let(::findAndSelectRequiredItemInLookUp)
    callAction("EditorChooseLookupItemReplace")
  }

  /**
   * The throw runs only when the left side is false, so the method returns quietly when focus is
   * FOCUSED.
   */
  override fun checkIsHardLookUpFocus() {
    checkLookupFocus(FOCUSED) || throw IllegalArgumentException("lookup focus is not hard")
  }

  /**
   * Soft focus means either UNFOCUSED or SEMI_FOCUSED; any other degree throws.
   */
  override fun checkIsSoftLookUpFocus() {
    checkLookupFocus(UNFOCUSED) || checkLookupFocus(SEMI_FOCUSED) || throw IllegalArgumentException("lookup focus is not soft")
  }

  /**
   * Speculative activities finish first, then focus is polled with pumping for up to one minute.
   * Because of also, the method returns the value of waitForAllSpeculativeActivitiesToComplete.
   */
  override fun waitHardLookUpFocus() = waitForAllSpeculativeActivitiesToComplete().also {
    waitAndPump(Lifetime.Eternal, { checkLookupFocus(FOCUSED) }, 1.minutes.toJavaDuration()) { "Timeout waiting for hard lookup focus" }
  }

  override fun waitSoftLookUpFocus() = waitForAllSpeculativeActivitiesToComplete().also {
    waitAndPump(Lifetime.Eternal, { checkLookupFocus(UNFOCUSED) || checkLookupFocus(SEMI_FOCUSED) }, 1.minutes.toJavaDuration()) { "Timeout waiting for soft lookup focus" }
  }

  override fun assertLookupContainsExact(vararg items: String) = waitLookupItems(arrayOf(*items), true)

  /**
   * The spread copies items into a new array before it is passed on, and the focus wait happens
   * only after the items appear.
   */
  override fun assertLookupContains(items: Array<String>, checkFocus: Boolean) {
    waitLookupItems(arrayOf(*items))
    if (checkFocus) waitSoftLookUpFocus()
  }

  /**
   * Compares by lookupString only; with no items given, the check passes once the lookup has
   * items.
   */
  override fun assertLookupNotContains(vararg items: String) {
    waitLookupItems()
    val lookupStrings = getLookupItems().map { it.lookupString }
    lookupStrings.all { it !in items }.shouldBeTrue("Lookup items: $lookupStrings does include some unexpected items from the list: [${items.joinToString(", ")}]")
  }

  /**
   * The item is waited for, then the requested focus degree, and only then is
   * currentLookupItemString read, so the selection is compared after focus has settled.
   */
  override fun assertCurrentLookupItemEquals(item: String, softFocused: Boolean) {
    waitLookupItems(arrayOf(item), false, true)
    if (softFocused) waitSoftLookUpFocus() else waitHardLookUpFocus()
    currentLookupItemString.shouldBe(item, "Expected item in lookup: '$item', but found: '$currentLookupItemString'")
  }

  /**
   * Compares by position, for example expected ("a", "b") against a lookup of [a, b, c] checks a
   * with a and b with b, and ignores c.
   */
  override fun assertLookupItemsStartsWith(vararg items: String) {
    waitLookupItems()
    val actualItems = getLookupItems().take(items.size)
    actualItems.zip(items) { actualItem, expectedItem -> assertEquals(expectedItem, actualItem.lookupString) }
  }

  override fun completeWithEnter(item: String?) {
    item?.let(::findAndSelectRequiredItemInLookUp)
    callAction("EditorChooseLookupItem")
  }

  override fun nextTemplateVariable() {
    callAction("NextTemplateVariable")
  }

  override fun unindentSelection(repeat: Int) {
    callAction("EditorUnindentSelection", repeat)
  }

  override fun selectNextOccurrence(repeat: Int) {
    callAction("SelectNextOccurrence", repeat)
  }

  override fun moveCaretToNextWordWithSelection(repeat: Int) {
    callAction("EditorNextWordWithSelection", repeat)
  }

  override fun moveCaretRightWithSelection(repeat: Int) {
    callAction("EditorRightWithSelection", repeat)
  }

  override fun indentSelection(repeat: Int) {
    callAction("EditorIndentSelection", repeat)
  }

  /**
   * The lambda calls action with this facade as its receiver, so the caller's block runs against
   * this editor while autopopup is enabled.
   */
  override fun <T> withAutopopup(action: EditorFacade.() -> T): T = com.jetbrains.rdclient.testFramework.withAutopopup { action() }

  override fun editorCopy() {
    callAction("EditorCopy")
  }

  override fun editorCut() {
    callAction("EditorCut")
  }

  override fun editorPaste() {
    callAction("EditorPaste")
  }

  override fun gotoDeclarationAction() {
    callAction("GotoDeclaration")
  }

  override fun highlightUsagesInFile() {
    callAction("HighlightUsagesInFile")
  }

  override fun commentBlock() {
    callAction("CommentByBlockComment")
  }

  override fun commentLine() {
    callAction("CommentByLineComment")
  }

  /**
   * The daemon is waited on before renaming; afterwards speculative activities and the project
   * model are awaited, so later steps see the renamed state.
   */
  override fun renameElement() {
    waitForDaemon()
    callAction("RenameElement")
    waitForAllSpeculativeActivitiesToComplete()
    waitForProjectModelReady(project)
  }

  @Deprecated("Use deleteOffsetWithBackspace", ReplaceWith("deleteOffsetWithBackspace()"))
  override fun delete(startOffset: Int, endOffset: Int) {
    deleteOffsetWithBackspace(startOffset, endOffset)
  }

  /**
   * Selects the range from startOffset to endOffset and then presses backspace once, so the whole
   * selection goes in one step.
   */
  override fun deleteOffsetWithBackspace(startOffset: Int, endOffset: Int) {
    moveToOffset(startOffset)
    setSelection(startOffset, endOffset)
    pressBackspace()
  }

  override fun startNewLineBefore() {
    callAction("EditorStartNewLineBefore")
  }

  override fun duplicateLines() {
    callAction("EditorDuplicateLines")
  }

  override fun moveLineUp() {
    callAction("MoveLineUp")
  }

  override fun moveLineDown() {
    callAction("MoveLineDown")
  }

  /**
   * Any open lookup is hidden before moving to the line start.
   */
  override fun goToLineStart() {
    hideLookup()
    callAction("EditorLineStart")
  }

  override fun goToLineEnd() {
    callAction("EditorLineEnd")
  }

  override fun startNewLine() {
    callAction("EditorStartNewLine")
  }

  override fun cutLineEnd() {
    callAction("EditorCutLineEnd")
  }

  override fun splitLine() {
    callAction("EditorSplitLine")
  }

  override fun joinLines() {
    callAction("EditorJoinLines")
  }

  override fun deleteLine() {
    callAction("EditorDeleteLine")
  }

  override fun deleteToLineStart() {
    callAction("EditorDeleteToLineStart")
  }

  override fun deleteToWordStart() {
    callAction("EditorDeleteToWordStart")
  }

  override fun deleteToWordEnd() {
    callAction("EditorDeleteToWordEnd")
  }

  override fun deleteToLineEnd() {
    callAction("EditorDeleteToLineEnd")
  }

  override fun cutLineBackward() {
    callAction("EditorCutLineBackward")
  }

  override fun textEndWithSelection() {
    callAction("EditorTextEndWithSelection")
  }

  override fun selectWordAtCaret(repeat: Int) {
    callAction("EditorSelectWord", repeat)
  }

  override fun unSelectWordAtCaret(repeat: Int) {
    callAction("EditorUnSelectWord", repeat)
  }

  override fun moveToLineStartWithSelection() {
    callAction("EditorLineStartWithSelection")
  }

  override fun nextWordWithSelection() {
    callAction("EditorNextWordWithSelection")
  }

  override fun previousWordWithSelection() {
    callAction("EditorPreviousWordWithSelection")
  }

  override fun textStartWithSelection() {
    callAction("EditorTextStartWithSelection")
  }

  /**
   * Hides the lookup before extending the selection to the line end, as goToLineStart does.
   */
  override fun goToLineEndWithSelection() {
    hideLookup()
    callAction("EditorLineEndWithSelection")
  }

  override fun selectLine() {
    callAction("EditorSelectLine")
  }

  override fun pressEscape() {
    callAction("EditorEscape")
  }

  /**
   * The caret is moved first, so the text is inserted at offset rather than at the old caret
   * position.
   */
  override fun typeFromOffset(string: String, offset: Int) {
    moveToOffset(offset)
    type(string)
  }

  /**
   * Speculative activities are awaited once, then moveToOffset is applied to each offset in the
   * given order.
   */
  override fun moveToOffsets(vararg offsets: Int) {
    waitForAllSpeculativeActivitiesToComplete()
    offsets.forEach { moveToOffset(it) }
  }

  override fun toggleInsertMode() {
    callAction("EditorToggleInsertState")
  }

  /**
   * Runs the caret's word selection through runBlockingWithFlushing with a two-minute limit;
   * honorCamelCaseSettings is passed straight to the caret.
   */
  override fun selectWordAtCaret(honorCamelCaseSettings: Boolean) = runBlockingWithFlushing("selectWordAtCaret", 2.minutes) {
    editorImpl.caretModel.currentCaret.selectWordAtCaret(honorCamelCaseSettings)
  }

  /**
   * Hands item execution to the shared executeItem helper for this popup.
   */
  override fun ListPopupImpl.executePopupItem(itemText: String) = executeItem(itemText)
}
