/*
 * Test helpers that drive code completion in an editor under test: they trigger completion
 * actions, wait for the completion service and the lookup to settle, then read, select or assert
 * on lookup items. Most readers first call waitLookupItems or a focus wait, so they inspect a
 * populated lookup rather than an empty one. Action helpers run the action inside a blocking or
 * suspending time limit, then wait for the patch engine and the backend before returning. Item
 * selection presses arrow keys until the wanted item is current with hard focus. Backend
 * completion is switched around a block through a flag on FrontendCompletionHost that is restored
 * afterwards.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.codeInsight.completion.CompletionPhase
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.completion.impl.CompletionServiceImpl
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.LookupElementRenderer
import com.intellij.codeInsight.lookup.LookupEx
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.codeInsight.lookup.impl.LookupManagerImpl
import com.intellij.diagnostic.ThreadDumper
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.printToString
import com.jetbrains.rdclient.actions.base.withAwaitActionContinuationHolderOnDataContext
import com.jetbrains.rdclient.completion.ProtocolLookupItemBase
import com.jetbrains.rdclient.patches.isPatchEngineEnabled
import com.jetbrains.rdclient.testFramework.dumpLookup
import com.jetbrains.rdclient.testFramework.waitLookupItems
import com.jetbrains.rdclient.util.idea.waitAndPump
import com.jetbrains.rider.completion.FrontendCompletionHost
import com.jetbrains.rider.completion.ProtocolLookupItem
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.waitBackend
import com.jetbrains.rider.test.framework.waitBackendSuspending
import com.jetbrains.rider.test.asserts.shouldBe
import com.jetbrains.rider.test.asserts.shouldBeTrue
import com.jetbrains.rider.test.asserts.shouldNotBeNull
import com.jetbrains.rider.test.waitForPatchEngine
import com.jetbrains.rider.test.waitForPatchEngineSuspending
import com.jetbrains.rider.test.waitForTypingSessionTermination
import com.jetbrains.rider.test.waitForTypingSessionTerminationSuspending
import java.time.Duration
import kotlin.test.assertEquals
import kotlin.test.fail
import kotlin.time.toKotlinDuration

// @formatter:off
@Suppress("TestFunctionName")

fun EditorImpl.waitForCompletion() {
    // The patch engine wait comes before the phase polling, so the phase check starts only after
    // that wait returns.
    if (isPatchEngineEnabled()) waitForPatchEngine("waitForCompletion")
    try {
        // Pumps events until the completion phase is ItemsCalculated, for up to 15 seconds; any
        // throwable from the wait, such as a timeout, is handled by the catch below.
        Lifetime.Eternal.waitAndPump({ CompletionServiceImpl.isPhase(CompletionPhase.ItemsCalculated::class.java) }, Duration.ofSeconds(15))
    }
    catch (t: Throwable) {
        @Suppress("MultipleExclamations")
        frameworkLogger.warn("Failed waiting for completion phase. Current phase is :${CompletionServiceImpl.completionPhase.javaClass.canonicalName}")


        // A timeout is tolerated when a lookup is already showing: the function returns normally
        // and callers work with that lookup.
        val activeLookup = LookupManager.getInstance(this.project!!).activeLookup
        if (activeLookup != null) {
            frameworkLogger.info("Use currently active lookup that has ${activeLookup.items.size} items.")
            return
        }
        else {
            // With no active lookup, any leftover lookup is hidden and the original throwable is
            // logged before the thread dump and fail().
            LookupManager.getInstance(this.project!!).hideActiveLookup()
            frameworkLogger.error(t)
        }
        // Only a timeout without an active lookup reaches this point, and it ends in fail().
        frameworkLogger.error("Thread dump:\n${ThreadDumper.dumpThreadsToString()}")
        fail(t.toString())
    }
}

/**
 * Matches on the rendered itemText, not on lookupString, taking the first presentation that
 * matches; the assertion throws if none does.
 */
fun EditorImpl.getLookupPresentationForItem(item: String): LookupElementPresentation {
    waitLookupItems(item)
    val presentations = getLookupPresentation(getLookupItems())
    val presentation = presentations.firstOrNull { it.itemText == item }
    return presentation.shouldNotBeNull("Presentation for '$item' item is not present.")
}

fun EditorImpl.getLookupPresentationForActiveLookup(): List<LookupElementPresentation> {
    waitLookupItems()
    return getLookupPresentation(getLookupItems())
}

/**
 * Returns an empty list rather than null when no lookup is shown, and does not wait for items.
 */
fun EditorImpl.getLookupItems(): List<LookupElement> {
    val lookup = LookupManager.getActiveLookup(this) ?: return listOf()
    return lookup.items
}

/**
 * Zero when no lookup is active; it reads the current state without waiting.
 */
val EditorImpl.lookupItemsCount: Int
    get() {
        return getLookupItems().size
    }

val EditorImpl.currentLookupItemString: String
    get() {
        waitLookupItems()
        // The !! throws if the lookup closed after the wait, and error() throws if the lookup has
        // no current item.
        val activeLookup: LookupEx = LookupManager.getActiveLookup(this)!!
        val currentItem = activeLookup.currentItem ?: error("currentItem == null. $activeLookup")
        return currentItem.lookupString
    }

/**
 * Waits up to 5 seconds for the typing session to end before looking at the lookup, and returns
 * early when none is shown.
 */
fun EditorImpl.hideLookup() {
    waitForTypingSessionTermination(Duration.ofSeconds(5), "before hideLookup", true)
    frameworkLogger.info("hide lookup manually from test")
    @Suppress("MEMBER_PROJECTED_OUT")
    if (LookupManager.getActiveLookup(this) == null) {
        return
    }

    // Hiding waits until the completion phase is no longer BgCalculation, with a 15-second limit.
    Lifetime.Eternal.waitAndPump({ !CompletionServiceImpl.isPhase(CompletionPhase.BgCalculation::class.java) }, Duration.ofSeconds(15))
    LookupManager.getInstance(this.project!!).hideActiveLookup()
}


/**
 * Throws IllegalArgumentException unless focus is exactly FOCUSED; like checkLookupFocus, it
 * throws if no lookup is active.
 */
fun EditorImpl.checkIsHardLookUpFocus() {
    require(checkLookupFocus(LookupFocusDegree.FOCUSED)) {
        "lookup focus is not hard"
    }
}

/**
 * Soft focus accepts either UNFOCUSED or SEMI_FOCUSED.
 */
fun EditorImpl.checkIsSoftLookUpFocus() {
    require(checkLookupFocus(LookupFocusDegree.UNFOCUSED) || checkLookupFocus(LookupFocusDegree.SEMI_FOCUSED)) {
        "lookup focus is not soft"
    }
}

/**
 * Takes an array rather than a vararg; when checkFocus is set, it also waits for soft focus after
 * the items appear.
 */
fun EditorImpl.assertLookupContains(items: Array<out String>, checkFocus: Boolean = true) {
    waitLookupItems(*items)
    if (checkFocus) waitSoftLookUpFocus()
}

fun EditorImpl.assertLookupContainsExact(vararg items: String) {
    waitLookupItems(*items, strictMatchingStrings = true)
}

/**
 * Fails if any lookupString equals one of the given items; an empty items list always passes.
 */
fun EditorImpl.assertLookupNotContains(vararg items: String) {
    waitLookupItems()

    val actual = getLookupItems().map{ it.lookupString }
    actual.all { it !in items }.shouldBeTrue("Lookup items: $actual does include some unexpected items from the list: [${items.joinToString(", ")}]")
}

/**
 * The comparison is positional over the first items.size entries, and zip stops at the shorter
 * list: expected [a, b, c] against lookup [a, b] compares only a and b.
 */
fun EditorImpl.assertLookupItemsStartsWith(vararg items: String) {
    waitLookupItems()

    getLookupItems().take(items.size).zip(items).forEach { (actual, expected) ->
        assertEquals(expected, actual.lookupString)
    }
}

/**
 * Fails if any lookup string starts with any given prefix; for example, the prefix "get" rejects
 * "getName".
 */
fun EditorImpl.assertLookupItemPrefixesNotStartsWith(vararg prefixes: String) {
    waitLookupItems()

    val actual = getLookupItems().map { it.lookupString }
    actual.all { str -> prefixes.all { prefix -> !str.startsWith(prefix)} }.shouldBeTrue("Lookup items: $actual does include some unexpected prefixes from the list: [${prefixes.joinToString(", ")}]")
}

/**
 * Waits for the item to be current, then waits for soft or hard focus with a one-second span, then
 * compares; currentLookupItemString waits for items again.
 */
fun EditorImpl.assertCurrentLookupItemEquals(item: String, softFocused: Boolean = false) {
    waitLookupItems(item, strictMatchingStrings = false, checkCurrentItem = true)
    if (softFocused) {
        waitSoftLookUpFocus()
    }
    else {
        waitHardLookUpFocus()
    }

    this.currentLookupItemString.shouldBe(item,
        "Expected item in lookup: '$item', but found: '${this.currentLookupItemString}'")
}

/**
 * Hiding first goes through hideLookup, and callAction waits for the patch engine and the backend
 * after the action.
 */
fun EditorImpl.callBasicCompletion(hideLookupFirst: Boolean = true) {
    if (hideLookupFirst) hideLookup()
    callAction("CodeCompletion")
}

fun EditorImpl.callClassNameCompletion() {
    hideLookup()
    callAction("ClassNameCompletion")
}

fun EditorImpl.callSmartCompletion() {
    hideLookup()
    callAction("SmartTypeCompletion")
}

/**
 * Unlike the basic, class-name and smart variants, the hippie actions do not hide an existing
 * lookup first.
 */
fun EditorImpl.callHippieCompletion() {
    callAction("HippieCompletion")
}

fun EditorImpl.callHippieBackwardCompletion() {
    callAction("HippieBackwardCompletion")
}

fun EditorImpl.completeStatement() {
    callAction("EditorCompleteStatement")
}

fun EditorImpl.chooseLookupItemCompleteStatement() {
    callAction("EditorChooseLookupItemCompleteStatement")
}

fun EditorImpl.callInlineCompletion() {
    callAction("CallInlineCompletionAction")
}

/**
 * Runs through callActionInDumbMode, so the action executes while DumbService reports dumb mode,
 * with the given reason string.
 */
fun EditorImpl.insertInlineCompletion() {
    callActionInDumbMode("InsertInlineCompletionAction",
                         "Auto Import after the insert step fails, as has to be executed on the background thread")
}

/**
 * Only queries whether EditorChooseLookupItem could run with this editor's data context; nothing
 * is executed.
 */
fun EditorImpl.canCompleteInsert(): Boolean {
    return canExecuteAction("EditorChooseLookupItem", this.dataContext)
}

/**
 * Runs with a 30-second limit inside runInDumbMode; unlike callAction, it does not wait for the
 * patch engine or the backend afterwards.
 */
fun EditorImpl.callActionInDumbMode(actionId: String, debugReason: String) {
    val duration = Duration.ofSeconds(30).toKotlinDuration()
    runBlockingWithFlushing("Execute async action in Dump Mode", duration) {
        DumbService.getInstance(project!!).runInDumbMode(debugReason) {
            this@callActionInDumbMode.dataContext.withAwaitActionContinuationHolderOnDataContext {
                executeAction(actionId, it)
            }
        }
    }
}

/**
 * Each repetition runs under WriteIntentReadAction within a 30-second blocking limit, followed by
 * a patch engine wait; the backend wait happens once after all repetitions. With repeat 0 the
 * range 1..0 is empty, so only the backend wait runs.
 */
fun EditorImpl.callAction(actionId: String, @Suppress("SameParameterValue") repeat: Int = 1) {
    for (i in 1..repeat) {
        runBlockingWithFlushing(
            "Execute async action",
            Duration.ofSeconds(30).toKotlinDuration()) {
            this@callAction.dataContext.withAwaitActionContinuationHolderOnDataContext {
                WriteIntentReadAction.run {
                    executeAction(actionId, it)
                }
            }
        }
        waitForPatchEngine("Execute async action")
    }
    waitBackend(project!!.getProtocolHost())
}

/**
 * Suspending counterpart: 0 until repeat gives the same count as 1..repeat. Each run first waits
 * up to 5 seconds for typing session termination inside the 30-second limit, and uses
 * rawExecuteAction without WriteIntentReadAction.
 */
suspend fun EditorImpl.callActionSuspending(actionId: String, @Suppress("SameParameterValue") repeat: Int = 1) {
    for (i in 0 until repeat) {
        withTimeoutAndDump("Execute async action", Duration.ofSeconds(30).toKotlinDuration()) {
            waitForTypingSessionTerminationSuspending(actionId, dataContext, Duration.ofSeconds(5), "before execute '$actionId' action", true)
            dataContext.withAwaitActionContinuationHolderOnDataContext {
                rawExecuteAction(actionId, it)
            }
        }
        waitForPatchEngineSuspending("Execute async action")
    }
    waitBackendSuspending(project!!)
}

/**
 * Project-level overload: runs the action without an editor data context and skips the patch
 * engine wait; only the backend is awaited.
 */
fun callAction(project: Project, actionId: String, repeat: Int = 1) {
    for (i in 1..repeat) {
        executeAction(actionId)
    }
    waitBackend(project.getProtocolHost())
}

/**
 * Same as the overload above, but executes with the supplied data context.
 */
fun callAction(project: Project, actionId: String, dataContext: DataContext, repeat: Int = 1) {
    for (i in 1..repeat) {
        executeAction(actionId, dataContext)
    }
    waitBackend(project.getProtocolHost())
}

/**
 * Waits the whole timeout, one second by default, before checking. The !! in the message is
 * reached only when the require fails, which needs a non-null lookup.
 */
fun EditorImpl.ensureThereIsNoLookup(timeout: Duration = Duration.ofSeconds(1)) {
    waitInternal(timeout)
    val activeLookup = LookupManager.getActiveLookup(this) as? LookupImpl
    require(activeLookup == null || this.lookupItemsCount == 0) {
        "Expected to be no active lookup at this point, but found: ${activeLookup!!.dumpLookup()}"
    }
}

/**
 * callBasicCompletion hides the lookup again; after the wait, the lookup is hidden directly,
 * without hideLookup's waits.
 */
fun EditorImpl.warmUpCompletion() {
    frameworkLogger.info("warming up completion...")

    hideLookup()
    callBasicCompletion()
    waitForCompletion()
    LookupManager.getInstance(this.project!!).hideActiveLookup()

    frameworkLogger.info("completion warm up finished")
}

/**
 * With a null item, the currently selected lookup item is accepted as is.
 */
fun EditorImpl.completeWithEnter(item: String? = null) {
    item?.let { findAndSelectRequiredItemInLookUp(item) }
    callAction("EditorChooseLookupItem")
}

/**
 * Waits up to 15 seconds for any lookup to appear on this editor.
 */
fun EditorImpl.waitForActiveLookup() {
    waitAndPump(Duration.ofSeconds(15), { LookupManager.getActiveLookup(this) != null })
}

/**
 * Accepts through EditorChooseLookupItemReplace rather than the Enter action.
 */
fun EditorImpl.completeWithTab(item: String? = null) {
    item?.let { findAndSelectRequiredItemInLookUp(item) }

    callAction("EditorChooseLookupItemReplace")
}

/**
 * Accepts by typing whitespace after the optional selection.
 */
fun EditorImpl.completeWithSpace(item: String? = null) {
    item?.let { findAndSelectRequiredItemInLookUp(item) }

    pressWhitespace()
}

/**
 * Sets backendCompletionDisabled to true for the duration of action.
 */
fun <T> withDisabledCompletion(action: () -> T): T {
    return withCompletion(enabled = false, action)
}

/**
 * Sets backendCompletionDisabled to false for the duration of action.
 */
fun <T> withEnabledCompletion(action: () -> T): T {
    return withCompletion(enabled = true, action)
}

/**
 * The previous flag value is restored in finally, even when action throws, so nested calls restore
 * the outer state: inside withDisabledCompletion, a nested withEnabledCompletion sets the flag to
 * false and then puts it back to true.
 */
private fun <T> withCompletion(enabled: Boolean, action: () -> T): T {
    val previous = FrontendCompletionHost.backendCompletionDisabled
    FrontendCompletionHost.backendCompletionDisabled = !enabled
    try {
        return action()
    }
    finally {
        FrontendCompletionHost.backendCompletionDisabled = previous
    }
}

fun EditorImpl.findAndSelectRequiredItemInLookUp(item: String, tailText: String? = null, shouldBeBackendItem: Boolean = false) {
    frameworkLogger.info("Selecting item in lookup: '$item'")
    // Throws IllegalArgumentException when no LookupImpl is active, then asserts that some item
    // has the exact lookupString.
    val activeLookup = LookupManagerImpl.getInstance(this.project!!).activeLookup as? LookupImpl ?: throw IllegalArgumentException("Lookup is not shown")

    activeLookup.items.map { it.lookupString }.contains(item).shouldBeTrue("Can not find expected item: '$item' in lookup: ${activeLookup.dumpLookup()}")

    val currentItemIndex = activeLookup.selectedIndex
    // Yields -1 when the lookupString matches but the tailText or backend conditions rule out
    // every candidate.
    val expectedItemIndex = activeLookup.items.indexOfFirst {
        // When tailText is given, the candidate's rendered tailText must equal it, in addition to
        // the lookupString.
        val baseCondition = it.lookupString == item && (tailText == null || getPresentation(it).tailText == tailText)
        if (shouldBeBackendItem) {
            baseCondition && (it as? PrioritizedLookupElement<*>)?.delegate is ProtocolLookupItem
        }
        else {
            baseCondition
        }
    }
    // Counts arrow presses: the loop runs at most items.size times, so with 5 items the sixth
    // check, 5 <= 5, breaks.
    var processElements = 0

    frameworkLogger.info("Current lookup item: '${activeLookup.currentItem?.lookupString}'")
    frameworkLogger.info("currentItemIndex = $currentItemIndex")
    frameworkLogger.info("expectedItemIndex = $expectedItemIndex")
    frameworkLogger.info("activeLookup.lookupFocusDegree = ${activeLookup.lookupFocusDegree}")

    //hard lookup
    while (activeLookup.currentItem?.lookupString != item
           || (shouldBeBackendItem && (activeLookup.currentItem as? PrioritizedLookupElement<*>)?.delegate !is ProtocolLookupItem)
           || activeLookup.lookupFocusDegree != LookupFocusDegree.FOCUSED) {
        if (activeLookup.items.size <= processElements++) {
            break
        }
        frameworkLogger.info("currentItemIndex = $currentItemIndex")
        // Both indices are computed once before the loop, so the direction never changes: current
        // 0 and expected 3 press down every time, and expected -1 always presses up.
        if (currentItemIndex < expectedItemIndex) {
            pressDownArrow()
        }
        else {
            pressUpArrow()
        }
        frameworkLogger.info("Select lookup item: '${activeLookup.currentItem?.lookupString}'")
    }

    // An item counts as backend only when it is a PrioritizedLookupElement whose delegate is a
    // ProtocolLookupItemBase; an unwrapped item counts as frontend.
    val isBackendItem = (activeLookup.currentItem as? PrioritizedLookupElement<*>)?.delegate is ProtocolLookupItemBase

    frameworkLogger.info("Is selected lookup item from backend: $isBackendItem")

    if (isBackendItem) {
        val delegate = (activeLookup.currentItem as? PrioritizedLookupElement<*>)?.delegate as? ProtocolLookupItemBase

        frameworkLogger.info("Backend item : ${delegate?.completionItem.printToString()}")
    }

    if (shouldBeBackendItem && !isBackendItem) {
        error("Expected backend item. Found frontend instead. \n Lookup dump: \n ${activeLookup.dumpLookup()}")
    }

    // Only the lookupString is rechecked here; the focus degree is not verified after the loop.
    if (activeLookup.currentItem?.lookupString != item) {
        fail("Processed all lookup items. Current item: '${activeLookup.currentItem}'. Can not find expected item: '$item' in lookup: ${activeLookup.dumpLookup()}")
    }
}

/**
 * Throws if no lookup is active (the !!) or if it is not a LookupImpl (the cast).
 */
private fun EditorImpl.checkLookupFocus(focusDegree: LookupFocusDegree): Boolean {
    @Suppress("MEMBER_PROJECTED_OUT")
    val activeLookup = LookupManager.getActiveLookup(this)!! as LookupImpl
    return activeLookup.lookupFocusDegree == focusDegree
}

/**
 * Waits for FOCUSED with a one-second liveness span and a timeout message.
 */
private fun EditorImpl.waitHardLookUpFocus() {
    Lifetime.Eternal.waitAndPump(
        condition = { this.checkLookupFocus(LookupFocusDegree.FOCUSED) },
        livenessSpan = Duration.ofSeconds(1),
        messageProducer = { "Timeout waiting for hard lookup focus" }
    )
}

private fun EditorImpl.waitSoftLookUpFocus() {
    Lifetime.Eternal.waitAndPump(
        condition = {
            this.checkLookupFocus(LookupFocusDegree.UNFOCUSED)
                    || this.checkLookupFocus(LookupFocusDegree.SEMI_FOCUSED)
        },
        livenessSpan = Duration.ofSeconds(1),
        messageProducer = { "Timeout waiting for soft lookup focus" }
    )
}

/**
 * Renders every element into its own fresh presentation, in list order.
 */
fun getLookupPresentation(lookup: List<LookupElement>) : List<LookupElementPresentation> {
    return lookup.map { getPresentation(it) }
}

/**
 * The cheap renderElement fills the presentation first, then the expensive renderer, if it is a
 * LookupElementRenderer, writes into the same object, so fields it sets replace the earlier ones.
 */
private fun getPresentation(element: LookupElement): LookupElementPresentation {
    val result = LookupElementPresentation()
    element.renderElement(result)

    @Suppress("UNCHECKED_CAST")
    val renderer = element.expensiveRenderer as? LookupElementRenderer<LookupElement>
    renderer?.renderElement(element, result)

    return result
}
// @formatter:on
