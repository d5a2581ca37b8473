/*
 * Declares the editor operations that tests drive: reading text, caret and selection state,
 * typing, key presses and editor actions, code completion lookups, popups, live templates and
 * waits for the highlighting daemon. Only two members have bodies here: lookupItemsCount and the
 * deprecated delete; everything else is left to implementers. Many key and action methods take a
 * repeat count that defaults to 1. Timeouts use two types: kotlin.time.Duration for popup and
 * speculative-activity waits, and java.time.Duration for callAltEnterMenu and waitForDaemon.
 */
package com.jetbrains.rider.test.facades.editor

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.ui.popup.list.ListPopupImpl
import com.jetbrains.rd.ide.model.BackendDaemonStateEnum
import com.jetbrains.rdclient.daemon.DaemonKind
import com.jetbrains.rider.utils.NullPrintStream
import kotlin.text.MatchResult
import kotlin.text.Regex
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import org.jetbrains.annotations.ApiStatus

interface EditorFacade {
    val text: String
    val selectedText: String?

    val caretOffset: Int
    val lineCount: Int
    val currentLookupItemString: String
    /**
     * The default getter calls getLookupItems() on every read instead of caching, so the count
     * follows the current lookup; with three items it returns 3. An implementer may override it.
     */
    val lookupItemsCount: Int
        get() = getLookupItems().size

    val project: Project
    val editorImpl: EditorImpl


    fun assertIsSelected()

    fun getLineEndOffset(line: Int): Int

    fun type(text: String)
    fun moveToOffset(offset: Int)
    fun moveToOffsetAsNavigation(offset: Int)

    fun deleteAllText()

    fun removeSecondaryCarets()

    fun setSelection(start: Int, end: Int)

    fun removeSelection()

    fun insertString(offset: Int, text: String)

    fun replaceAll(regex: Regex, getReplacement: (MatchResult) -> String)

    fun replaceAll(pattern: String, getReplacement: (MatchResult) -> String)

    fun callAction(actionId: String, repeat: Int = 1)

    fun pressWhitespace(repeat: Int = 1)

    fun pressBackspace(repeat: Int = 1)

    fun pressTab(repeat: Int = 1)

    fun pressEnter(repeat: Int = 1)

    fun pressDelete(repeat: Int = 1)

    fun pressUpArrow(repeat: Int = 1)

    fun pressDownArrow(repeat: Int = 1)

    fun pressLeftArrow(repeat: Int = 1)

    fun pressRightArrow(repeat: Int = 1)

    fun undo(repeat: Int = 1)

    fun redo(repeat: Int = 1)

    /**
     * Kotlin resolves a bare editorPaste() call to the parameterless overload below, because a
     * candidate that needs no default arguments wins. This version is reached only when a count is
     * passed explicitly.
     */
    fun editorPaste(repeat: Int = 1)
    fun getLookupItems(): List<LookupElement>

    fun warmUpCompletion()

    fun canCompleteInsert(): Boolean

    /**
     * Because onPopup is the last parameter, callers can pass it as a trailing lambda. The default
     * timeout is one minute, as a kotlin.time.Duration. The default NullPrintStream is the
     * Appendable used for dumpPopupContent when the caller gives none.
     */
    fun callActionAndHandlePopup(
        actionId: String,
        throwExceptionIfNoPopup: Boolean = true,
        timeout: Duration = 1.minutes,
        dumpPopupContent: Appendable = NullPrintStream,
        onPopup: (ListPopupImpl) -> Unit
    )

    fun waitForTemplateVariable(focusedVariableNumber: Int)

    fun getLookupPresentationForActiveLookup(): List<LookupElementPresentation>

    fun waitLookupItemsWithFullPresentation()

    fun waitForCompletion()

    fun waitForActiveTemplate()

    fun completeWithSpace(item: String? = null)

    fun callBasicCompletion(hideLookupFirst: Boolean = true)

    fun callSmartCompletion()

    fun completeStatement()

    fun chooseLookupItemCompleteStatement()

    fun completeWithTab(item: String? = null)

    fun checkIsHardLookUpFocus()

    fun checkIsSoftLookUpFocus()

    fun waitHardLookUpFocus()

    fun waitSoftLookUpFocus()

    /**
     * Every parameter has a default, so a call with no arguments is legal and passes an empty
     * items array.
     */
    fun waitLookupItems(
        items: Array<String> = emptyArray(),
        checkExactMatch: Boolean = false,
        itemShouldBeSelected: Boolean = false
    )

    fun checkLookupFocus(focusDegree: LookupFocusDegree): Boolean

    fun assertLookupContainsExact(vararg items: String)

    fun assertLookupContains(items: Array<String>, checkFocus: Boolean = true)

    fun waitForActiveLookup()

    fun assertLookupNotContains(vararg items: String)

    fun assertCurrentLookupItemEquals(item: String, softFocused: Boolean = false)

    fun assertLookupItemsStartsWith(vararg items: String)

    fun hideLookup()

    fun completeWithEnter(item: String? = null)

    fun ensureThereIsNoLookup()

    fun findAndSelectRequiredItemInLookUp(
        item: String,
        tailText: String? = null,
        shouldBeBackendItem: Boolean = false
    )

    /**
     * The timeout here is a kotlin.time.Duration with a five-minute default, unlike the
     * java.time.Duration used by waitForDaemon.
     */
    fun waitForAllSpeculativeActivitiesToComplete(timeout: Duration = 5.minutes)

    fun typeOrCallAction(string: String)

    fun nextTemplateVariable()

    fun unindentSelection(repeat: Int = 1)

    fun selectNextOccurrence(repeat: Int = 1)

    fun moveCaretToNextWordWithSelection(repeat: Int = 1)

    fun moveCaretRightWithSelection(repeat: Int = 1)

    fun indentSelection(repeat: Int = 1)

    /**
     * Unlike callActionAndHandlePopup, the timeout is a java.time.Duration (30 seconds by
     * default), and there is no popup-dump parameter.
     */
    fun callAltEnterMenu(
        throwExceptionIfNoPopup: Boolean = true,
        timeout: java.time.Duration = java.time.Duration.ofSeconds(30),
        onPopup: (ListPopupImpl) -> Unit
    )

    /**
     * This is a member extension, so it can only be called where an EditorFacade is in scope as a
     * receiver, such as inside with(editor) or inside an implementation. The onPopup lambdas get
     * the popup as a plain parameter, not as a receiver.
     */
    fun ListPopupImpl.executePopupItem(itemText: String)

    /**
     * The action runs with this facade as its receiver, and its result is returned unchanged. T is
     * bounded by Any?, so a nullable result is allowed.
     */
    fun <T : Any?> withAutopopup(action: EditorFacade.() -> T): T

    fun editorCopy()

    fun editorCut()

    fun editorPaste()

    fun gotoDeclarationAction()

    fun highlightUsagesInFile()

    fun commentBlock()

    fun commentLine()

    fun renameElement()

    fun waitForDaemon(
        timeout: java.time.Duration = java.time.Duration.ofMinutes(2),
        throwExceptionIfNotFinished: Boolean = true,
        kind: DaemonKind = DaemonKind.Backend
    )

    /**
     * This overload can only be chosen by passing state, since state has no default. A call with
     * no arguments therefore resolves to the DaemonKind overload above.
     */
    fun waitForDaemon(
        timeout: java.time.Duration = java.time.Duration.ofMinutes(2),
        throwExceptionIfNotFinished: Boolean = true,
        state: BackendDaemonStateEnum
    )


    /**
     * Forwards both offsets unchanged to deleteOffsetWithBackspace, so the two calls behave the
     * same for any implementation.
     */
    @ApiStatus.ScheduledForRemoval
    @Deprecated("Use deleteOffsetWithBackspace", replaceWith = ReplaceWith("deleteOffsetWithBackspace()"))
    fun delete(startOffset: Int, endOffset: Int) = deleteOffsetWithBackspace(startOffset, endOffset)

    fun deleteOffsetWithBackspace(startOffset: Int, endOffset: Int)

    fun startNewLineBefore()

    fun duplicateLines()

    fun moveLineUp()

    fun moveLineDown()

    fun setCaretToPosition(
        line: Int,
        column: Int,
        withSelection: Boolean = false,
        blockSelection: Boolean = false,
        scrollToCaret: Boolean = true
    )

    fun moveCaretRelatively(
        line: Int,
        column: Int,
        withSelection: Boolean = false,
        blockSelection: Boolean = false,
        scrollToCaret: Boolean = true
    )

    fun updateViewportAfterCaretMove(line: Int)

    fun goToLineStart()

    fun goToLineEnd()

    fun startNewLine()

    fun cutLineEnd()

    fun splitLine()

    fun joinLines()

    fun deleteLine()

    fun deleteToLineStart()

    fun deleteToWordStart()

    fun deleteToWordEnd()

    fun deleteToLineEnd()

    fun cutLineBackward()

    fun textEndWithSelection()

    fun selectWordAtCaret(repeat: Int = 1)

    fun unSelectWordAtCaret(repeat: Int = 1)

    fun moveToLineStartWithSelection()

    fun nextWordWithSelection()

    fun previousWordWithSelection()

    fun textStartWithSelection()

    fun goToLineEndWithSelection()

    fun selectLine()

    fun pressEscape()

    fun typeFromOffset(
        string: String,
        offset: Int
    )

    fun moveToOffsets(vararg offsets: Int)

    fun setCaretBeforeWord(
        word: String,
        regexToFindIn: String? = null
    )

    fun setCaretAfterWord(
        word: String,
        regexToFindIn: String? = null
    )

    fun toggleInsertMode()

    /**
     * Kotlin picks between the two selectWordAtCaret overloads by argument type: a Boolean selects
     * this one, while an Int or no argument selects the repeat version.
     */
    fun selectWordAtCaret(honorCamelCaseSettings: Boolean)
}
