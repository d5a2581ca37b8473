/*
 * Test helpers that expand IDE action groups, run action updates and check or print the results.
 * doTestDumpAddMenu builds a data context for each solution path and prints the Add group as an
 * indented text tree through dumpActionGroup and the two recursive dump overloads. The update
 * helpers pass actions through Utils.expandActionGroupSuspend with a PresentationFactory and then
 * read the presentations from that same factory. The factory must be shared between the expansion
 * and the later getPresentation calls, because those calls read the state the expansion produced.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.ide.DataManager
import com.intellij.ide.fileTemplates.actions.CreateFromBundledTemplateAction
import com.intellij.ide.fileTemplates.impl.BundledFileTemplate
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.actionSystem.impl.Utils
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.testFramework.common.timeoutRunBlocking
import com.intellij.util.application
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.util.idea.waitAndPump
import com.jetbrains.rider.inTests.TestHost
import com.jetbrains.rider.projectView.actions.SolutionViewAddActionGroup
import com.jetbrains.rider.protocol.protocolHost
import com.jetbrains.rider.test.asserts.shouldBe
import com.jetbrains.rider.test.asserts.shouldBeFalse
import com.jetbrains.rider.test.asserts.shouldBeTrue
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.frameworkLogger
import java.awt.event.InputEvent
import java.io.PrintStream
import java.time.Duration
import kotlin.time.toKotlinDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * For each path, prints a header such as "Solution->Project -> Add", then the visible, filtered
 * tree of the "SolutionViewAddGroup" action group, updated at the "ProjectViewPopup" place.
 */
fun doTestDumpAddMenu(
    project: Project,
    printStream: PrintStream,
    paths: Array<Array<String>>,
    actionFilter: ((AnAction) -> Boolean)? = null
) {
    // With no filter given, every action is accepted, so only the bundled-template rule below
    // removes entries.
    val _actionFilter = actionFilter ?: { true }

    // Keeps any action that is not a CreateFromBundledTemplateAction, because the safe cast yields
    // null and null is not a BundledFileTemplate. It drops only those whose template is a
    // BundledFileTemplate.
    fun notABundledFileTemplateAction(a: AnAction) =
        (a as? CreateFromBundledTemplateAction)?.template !is BundledFileTemplate

    // Both waits run once, before any path is dumped, so every path sees the same prepared project
    // state.
    waitForWebFormsAvailabilityCache(project)
    prepareProjectView(project)

    for (path in paths) {
        printStream.println("===========================")
        printStream.println(path.joinToString("->") + " -> Add")
        val dataContext = createDataContextFor(project, path)
        val group = ActionManager.getInstance().getAction("SolutionViewAddGroup") as ActionGroup
        // The combined filter is passed down through the recursion, so it also applies to the
        // children of nested groups.
        val dump = dumpActionGroup(
            group,
            "ProjectViewPopup",
            dataContext,
            project, actionFilter = { notABundledFileTemplateAction(it) && _actionFilter(it) }
        )
        printStream.println(dump)
    }
}

/**
 * Polls until filterActions returns at least one child of a fresh SolutionViewAddActionGroup for
 * the path's context. If that does not happen within the timeout, it fails with a message that
 * lists the children from the last poll.
 */
fun waitActionAvailable(
    project: Project, path: Array<String>,
    timeout: Duration = Duration.ofSeconds(60),
    filterActions: (Array<AnAction>) -> List<AnAction>
) {
    val context = createDataContextFor(project, path)
    val actionEvent = AnActionEvent.createEvent(context, null, "ProjectViewPopup", ActionUiKind.POPUP, null)

    // Kept outside the lambda so the failure message can show the last snapshot. It stays empty if
    // no poll completed.
    var allChildren = arrayOf<AnAction>()
    waitAndPump(timeout,
        {
            // getChildren runs inside a read action, and each poll reads the children again.
            application.runReadAction { allChildren = SolutionViewAddActionGroup().getChildren(actionEvent) }
            filterActions(allChildren).isNotEmpty()
        },
        { "No defined action. Full available actions list: ${allChildren.joinToString(",\n")}" })
}

private fun waitForWebFormsAvailabilityCache(project: Project) {
    TestHost.getInstance(project.protocolHost.session).waitForWebFormsAvailabilityCache()
}

/**
 * Builds an event without running any update. The presentation comes from the factory when one is
 * given, so it can be compared with other results from that factory.
 */
fun createAnActionEvent(
    action: AnAction,
    place: String,
    presentationFactory: PresentationFactory? = null,
    context: DataContext = DataManager.getInstance().dataContext,
    ie: InputEvent? = null,
    modifiers: Int = 0,
    isContextMenuAction: Boolean = false,
    isActionToolbar: Boolean = false,
): AnActionEvent {
    // isContextMenuAction is checked first, so passing both flags as true gives POPUP rather than
    // TOOLBAR.
    val uiKind = when {
        isContextMenuAction -> ActionUiKind.POPUP
        isActionToolbar -> ActionUiKind.TOOLBAR
        else -> ActionUiKind.NONE
    }

    // Without a factory, the presentation is new and not stored anywhere else.
    val presentation = presentationFactory?.getPresentation(action) ?: Presentation()
    return AnActionEvent(context, presentation, place, uiKind, ie, modifiers, ActionManager.getInstance())
}

/**
 * Runs one update of the given actions, wrapped in a temporary DefaultActionGroup, and leaves the
 * results in pf for callers to read.
 */
fun runUpdateRound(timeout: Duration, pf: PresentationFactory, place: String, dataContext: DataContext, vararg actions: AnAction) {
    timeoutRunBlocking(timeout.toKotlinDuration()) {
        // A child coroutine calls flushQueues about every millisecond while the expansion
        // suspends, so queued work it waits on can make progress.
        val flushJob = launch { while (true) { delay(1); flushQueues() } }
        Utils.expandActionGroupSuspend(
            DefaultActionGroup(*actions),
            pf, dataContext, place, ActionUiKind.NONE, false)
        // The loop never ends by itself. Because it is a child of this block, the block could not
        // finish until the loop is cancelled.
        flushJob.cancel()
    }
}

fun assertActionPresentations(
    project: Project,
    place: String,
    dataContext: DataContext,
    timeout: Duration,
    vararg actionNameWithExpectedStatus: Pair<AnAction, Boolean>
){
    val pf = PresentationFactory()
    // If an action appears more than once, toMap keeps the last expected value. The loop below
    // then checks that action once for each occurrence, each time against that last value.
    val expectedStatusPerAction = actionNameWithExpectedStatus.toMap()
    // The map keys remove duplicates, so each action is updated only once.
    runUpdateRound(timeout, pf, place, dataContext, *expectedStatusPerAction.keys.toTypedArray())
    frameworkLogger.info("Awaiting updates for actions")
    actionNameWithExpectedStatus.forEach { (action, _) ->
        val expectedStatus = expectedStatusPerAction[action]
        val e = pf.getPresentation(action)
        e.isEnabled.shouldBe(expectedStatus, "Action(text='${e.text}').isEnabled")
    }
}

/**
 * Runs one update round for the action with the given id and, if given, passes its presentation
 * from the same factory to assertPresentation.
 */
fun waitForBackendActionUpdate(
    project: Project,
    dataContext: DataContext,
    actionPlace: String,
    actionId: String,
    timeout: Duration = Duration.ofSeconds(30),
    acceptFailedAttempts: Boolean = false,
    requestUpdatesTill: ((Presentation) -> Boolean)? = null,
    assertPresentation: ((Presentation) -> Unit)? = null) {

    val pf = PresentationFactory()
    val action = ActionManager.getInstance().getAction(actionId)
    frameworkLogger.info("Awaiting update for action '$actionId'")
    // The non-null assertion throws when no action is registered under actionId.
    runUpdateRound(timeout, pf, actionPlace, dataContext, action!!)
    if (assertPresentation != null) {
        assertPresentation(pf.getPresentation(action))
    }
}

/**
 * Fails unless the presentation that updateAction returns for this id and context is disabled.
 */
fun assertActionDisabled(
    project: Project,
    dataContext: DataContext,
    actionPlace: String,
    actionId: String,
    timeout: Duration = Duration.ofMillis(30000)){
    updateAction(actionId, dataContext).isEnabled.shouldBeFalse("Action '$actionId' should be disabled")
}

/**
 * Fails unless the presentation that updateAction returns for this id and context is enabled.
 */
fun assertActionEnabled(
    project: Project,
    dataContext: DataContext,
    actionPlace: String,
    actionId: String,
    timeout: Duration = Duration.ofMillis(30000)){
    updateAction(actionId, dataContext).isEnabled.shouldBeTrue("Action '$actionId' should be enabled")
}

/**
 * Asks the test host of the project's protocol session to commit the PSI file for this editor's
 * text control. It throws if the editor has no project or no text control id.
 */
fun EditorImpl.commitBackendPsiFiles() {
    val protocolHost = project!!.protocolHost
    val testHost = TestHost.getInstance(protocolHost.session)
    val textControlId = getTextControlId()!!
    testHost.commitPsiFile(textControlId)
}

/**
 * One factory is used for the whole tree, so nested groups are updated and read from the same
 * presentation state. The expansion timeout is fixed at 30 seconds.
 */
fun dumpActionGroup(group: ActionGroup, place: String, dataContext: DataContext, project: Project, actionFilter: ((AnAction) -> Boolean)? = null): String {
    val builder = StringBuilder()
    val factory = PresentationFactory()
    dump(builder, 0, group, place, factory, dataContext, actionFilter, Duration.ofSeconds(30))
    return builder.toString()
}

private fun dump(builder: StringBuilder, indentLevel: Int, group: ActionGroup, place: String, pf: PresentationFactory, dataContext: DataContext, actionFilter: ((AnAction) -> Boolean)?, timeout: Duration) {
    // The filter is applied lazily to the expanded sequence of direct children.
    val actions = expandActionGroup(group, place, pf, dataContext).run {
        if (actionFilter != null)
            filter(actionFilter)
        else
            this
    }

    expandActionGroup(group, place, pf, dataContext)

    for (action in actions) {
        // Appends indentLevel times 2 spaces: level 0 gives the empty range 1..0 and no spaces,
        // while level 2 gives 1..4, which is four spaces.
        1.rangeTo(indentLevel * 2).forEach { _ -> builder.append(' ') }
        val presentation = pf.getPresentation(action)
        val actionEvent = AnActionEvent.createFromDataContext(place, presentation, dataContext)
        // Invisible actions get no entry of their own, and their children are not visited.
        if (!presentation.isVisible) continue

        when (action) {
            is ActionGroup -> {
                // A popup group prints its own line and nests its children one level deeper. A
                // non-popup group is flattened into the current level with no header.
                if (presentation.isPopupGroup) {
                    dump(builder, presentation)
                }
                dump(builder,
                    if (presentation.isPopupGroup) indentLevel + 1 else indentLevel,
                    action, place, pf, dataContext, actionFilter, timeout)
            }
            is Separator -> builder.append("---------------------").append('\n')
            is ToggleAction -> {
                // Selected toggles get a check-mark prefix before the usual text line.
                val isSelected = action.isSelected(actionEvent)
                if (isSelected) {
                    builder.append("✓ ")
                }
                dump(builder, presentation)
            }
            else -> dump(builder, presentation)
        }
    }
}

fun expandActionGroup(group: ActionGroup, place: String, pf: PresentationFactory, dataContext: DataContext, timeout : Duration = Duration.ofSeconds(30)): Sequence<AnAction> {
    return runBlockingWithFlushing(
        "Expand action group",
        timeout.toKotlinDuration()) {
        // Utils.expandActionGroupSuspend() is run on EDT
        withContext(Dispatchers.EDT) {
            // Popup places are expanded as POPUP, and all other places as NONE.
            val uiKind = if (ActionPlaces.isPopupPlace(place)) ActionUiKind.POPUP else ActionUiKind.NONE
            Utils.expandActionGroupSuspend(
                group, pf, dataContext, place, uiKind, false)
                .asSequence()
        }
    }
}

/**
 * Writes one line in the form "Text (Description)[enabled]". A null description appears as "null"
 * because of string templating.
 */
private fun dump(builder: StringBuilder, presentation: Presentation){
    builder.append("${presentation.text} (${presentation.description})")
    builder.append("[")
    builder.append(if (presentation.isEnabled) "enabled" else "disabled")
    builder.append("]")
    builder.append('\n')
}
