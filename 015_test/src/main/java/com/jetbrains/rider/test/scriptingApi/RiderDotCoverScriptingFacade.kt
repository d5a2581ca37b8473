/*
 * Drives the dotCover coverage features of Rider from integration tests. It reads the snapshot of
 * the first workspace in RiderDotCoverService and builds a coverage tree table from it. It selects
 * nodes in that tree and runs actions, and it fires reactive signals on the snapshot's filters,
 * configuration and search. It changes backend settings, and it polls editor highlighters with
 * waitAndPump until their counts match. Most members read firstSnapshot, which throws while no
 * snapshot exists, so tests usually call waitForCoverageTree first. The constructor enters the
 * pseudo tool-window-activated mode, and close() is the only member that exits it.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.asTextRange
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import com.jetbrains.dotCover.RiderDotCoverService
import com.jetbrains.dotCover.actions.RiderDotCoverCoverageTreeExcludeAllNodesExceptSelectedAction
import com.jetbrains.dotCover.actions.RiderDotCoverCoverageTreeExcludeNodesAction
import com.jetbrains.dotCover.actions.frontendDataContext.RiderDotCoverDataConstantProvider
import com.jetbrains.dotCover.ui.displayName
import com.jetbrains.dotCover.ui.coverageIndicator.CoverageIndicatorWidget
import com.jetbrains.dotCover.ui.coverageTree.RiderDotCoverCoverageTreeTable
import com.jetbrains.dotCover.ui.lineMarkers.RiderDotCoverActiveLineMarkerRenderer
import com.jetbrains.rd.framework.protocolOrThrow
import com.jetbrains.rd.ui.bedsl.extensions.valueOrEmpty
import com.jetbrains.rd.util.firstOrNull
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdclient.daemon.util.backendAttributeIdOrThrow
import com.jetbrains.rdclient.patches.isTypingSessionEnabled
import com.jetbrains.rdclient.util.idea.callSynchronously
import com.jetbrains.rdclient.util.idea.waitAndPump
import com.jetbrains.rider.actions.base.RiderAnAction
import com.jetbrains.rider.model.RdDotCoverCoverageIndicatorStateType
import com.jetbrains.rider.model.RdDotCoverDataSliceType
import com.jetbrains.rider.model.RdDotCoverLineMarkerShape
import com.jetbrains.rider.model.RdDotCoverSnapshot
import com.jetbrains.rider.test.asserts.shouldBeTrue
import com.jetbrains.rider.test.facades.settings.RiderBackendSettingsApiFacade
import com.jetbrains.rider.test.framework.executeWithGold
import com.jetbrains.rider.test.framework.frameworkLogger

import java.io.File
import java.io.PrintStream
import java.time.Duration
import java.util.TreeSet

import javax.swing.JTree

class RiderDotCoverScriptingFacade(val project: Project, private val unitTestScriptingFacade: RiderUnitTestScriptingFacade) {
    /**
     * Lifetime and host come from the unit test facade, so the tree tables created here live as
     * long as that facade's lifetime.
     */
    val lifetime = unitTestScriptingFacade.lifetime
    val host = unitTestScriptingFacade.host
    /**
     * Resolved once per facade, so every member below works on the same project's service
     * instance.
     */
    val service = RiderDotCoverService.getInstance(project)
    val riderSettingsFacade = RiderBackendSettingsApiFacade()

    companion object {
        // Same timeout as the unit test facade, so both facades poll for equal spans unless a
        // caller passes its own.
        val defaultTimeout: Duration = RiderUnitTestScriptingFacade.defaultTimeout
    }

    init {
        // This is a static call on the provider, so the mode stays entered until close() runs.
        RiderDotCoverDataConstantProvider.enterPseudoToolWindowActivatedMode()
    }

    fun log(message: String) {
        // The "@" prefix marks messages that come from this facade in the framework log.
        frameworkLogger.info("@" + message)
    }

    fun close() {
        RiderDotCoverDataConstantProvider.exitPseudoToolWindowActivatedMode()
    }

    /**
     * Null when there is no workspace, when the first entry has no value, or when it has no
     * snapshot yet; each access reads the service again.
     */
    private val myFirstSnapshot: RdDotCoverSnapshot? get() = service.workspaces.firstOrNull()?.value?.snapshot?.value
    /**
     * Throws NullPointerException when no snapshot exists, so call it only after
     * waitForCoverageTree or isSnapshotExist.
     */
    val firstSnapshot: RdDotCoverSnapshot get() = myFirstSnapshot!!
    val isSnapshotExist: Boolean get() = myFirstSnapshot != null
    fun waitForCoverageTree(timeout: Duration = defaultTimeout) = waitAndPump(timeout, { isSnapshotExist }) { "Coverage tree didn't appear after $timeout seconds" }
    fun waitForNoCoverageTree(timeout: Duration = defaultTimeout) = waitAndPump(timeout, { !isSnapshotExist }) { "Coverage tree hasn't disappeared after $timeout seconds" }

    /**
     * Each call builds a new tree table from the current snapshot, bound to the facade's lifetime,
     * and returns only its JTree.
     */
    fun getCoverageTreeFromSnapshot(): JTree {
        log("Getting coverage tree from snapshot")
        val snapshot = firstSnapshot
        val treeTable = RiderDotCoverCoverageTreeTable.create(lifetime, snapshot, project)
        return treeTable.tree
    }

    /**
     * The default tree argument is evaluated only when the caller omits it, so passing a tree
     * avoids building a second table and needs no snapshot access.
     */
    fun compareCoverageTreeWithGold(goldFile: File, goldSuffix: String = "", tree: JTree = getCoverageTreeFromSnapshot(), withSelection: Boolean = false) {
        log("Comparing coverage tree with gold")
        executeWithGold(goldFile, goldSuffix) { printStream ->
            printStream.append(tree.dumpTreeToString(withSelection)).append('\n')
        }
    }

    /**
     * Select nodes with given [nodes] and exclude selected inside coverage tree. [coverageTree] should be from snapshot.
     */
    fun excludeSelectedNodesFromCoverageTree(coverageTree: JTree, vararg nodes: String) {
        // Nodes are selected (with the tree expanded) before the action runs. The action then
        // picks up the selection through the global data context taken from DataManager.
        selectCoverageTreeNodesByName(coverageTree, nodes)
        val actionId = RiderDotCoverCoverageTreeExcludeNodesAction::class.simpleName!!
        unitTestScriptingFacade.log("Execute action '$actionId'")
        val dataContext = DataManager.getInstance().dataContext
        executeAction(actionId, dataContext, isTypingSessionEnabled())
    }

    /**
     * Select nodes with given [nodes] and exclude all nodes except selected inside coverage tree. [coverageTree] should be from snapshot.
     */
    fun excludeAllNodesExceptSelectFromCoverageTree(coverageTree: JTree, vararg nodes: String) {
        // Same flow as excludeSelectedNodesFromCoverageTree, but it runs the action that keeps
        // only the selected nodes.
        selectCoverageTreeNodesByName(coverageTree, nodes)
        val actionId = RiderDotCoverCoverageTreeExcludeAllNodesExceptSelectedAction::class.simpleName!!
        unitTestScriptingFacade.log("Execute action '$actionId'")
        val dataContext = DataManager.getInstance().dataContext
        executeAction(actionId, dataContext, isTypingSessionEnabled())
    }

    /**
     * Returns true if the snapshot has at least one exclude node op to reset
     */
    val canResetExcludedNodes: Boolean get() = firstSnapshot.manualFilter.canResetExcludedNodes.valueOrDefault(false)

    /**
     * Reset excluded nodes in snapshot if needed. Check [canResetExcludedNodes] value.
     */
    fun resetExcludedNodes() {
        log("Reset excluded nodes")
        // Fails the test when there is nothing to reset, instead of firing a signal that has no
        // effect.
        canResetExcludedNodes.shouldBeTrue("snapshot.filter.canResetExcludedNodes is true")
        firstSnapshot.manualFilter.resetExcludedNodes.fire(Unit)
    }

    /**
     * Each presentation string must equal exactly the presentation of an entry in the snapshot's
     * allTargetFrameworks list, or the lookup in findDotCoverTargetFrameworkMoniker throws.
     */
    enum class TargetFramework(val presentation: String) {
        NET_CORE_APP_31(".NETCoreApp 3.1"),
        NET_50(".NET 5.0"),
        NET_60(".NET 6.0"),
        NET_80(".NET 8.0")
    }

    fun selectTargetFrameworkFilter(targetFramework: TargetFramework) {
        log("Select '${targetFramework.presentation}' in target framework filter")
        // The signal takes the snapshot's own framework object, not the enum, so the enum is first
        // mapped through its presentation text.
        firstSnapshot.targetFrameworkFilter.select.fire(findDotCoverTargetFrameworkMoniker(targetFramework))
    }

    fun unselectTargetFrameworkFilter(targetFramework: TargetFramework) {
        log("Unselect '${targetFramework.presentation}' in target framework filter")
        firstSnapshot.targetFrameworkFilter.unselect.fire(findDotCoverTargetFrameworkMoniker(targetFramework))
    }

    fun dumpTargetFrameworksList(stream: PrintStream) {
        val filter = firstSnapshot.targetFrameworkFilter
        // A missing text value prints as "null" on the first line of the dump.
        stream.append("${filter.text.valueOrNull}").append('\n')

        val selected = filter.selectedTargetFrameworks.valueOrEmpty()
        // Writes one line per framework, marked by whether it is selected. For example, with .NET
        // 6.0 selected and .NET 8.0 not, the lines are " + .NET 6.0" and " - .NET 8.0".
        filter.allTargetFrameworks.valueOrEmpty().forEach {
            stream.append(" ${if (selected.contains(it)) "+" else "-"} ${it.presentation}").append('\n')
        }

        // Thirty '=' characters and a blank line close each dump, so several dumps in one gold
        // file stay apart.
        stream.append("=".repeat(30)).append('\n')
        stream.append('\n')
    }

    /**
     * first() throws NoSuchElementException when no framework in the snapshot has the requested
     * presentation, for example when a project does not target .NET 5.0.
     */
    private fun findDotCoverTargetFrameworkMoniker(targetFramework: TargetFramework) =
            firstSnapshot.targetFrameworkFilter.allTargetFrameworks.valueOrEmpty().first { it.presentation == targetFramework.presentation }

    /**
     * Generic form of the select-then-execute flow: the simple class name of the reified action
     * type is used as the action id.
     */
    private inline fun <reified T : RiderAnAction> executeInCoverageTree(coverageTree: JTree, names: Array<out String>) {
        selectCoverageTreeNodesByName(coverageTree, names)
        val actionId = T::class.simpleName!!
        unitTestScriptingFacade.log("Execute action '$actionId'")
        val dataContext = DataManager.getInstance().dataContext
        executeAction(actionId, dataContext, isTypingSessionEnabled())
    }

    fun waitDataSliceTypeFeature() {
        log("Wait data slice type feature for solution coverage browser")
        // An unset value is read as false, so the wait goes on until the backend reports that the
        // feature is available.
        waitAndPump(defaultTimeout, { service.solutionCoverageBrowser.isDataSliceTypeAvailable.valueOrDefault(false) })

    }

    fun chooseDataSliceType(type: RdDotCoverDataSliceType) {
        log("Choose data slice type '${type}':'${type.displayName}'")
        service.solutionCoverageBrowser.changeDataSliceType.fire(type)
        // An unset selected type defaults to AllTests, so choosing AllTests can pass at once
        // before the backend confirms the change.
        waitAndPump(defaultTimeout, { type == service.solutionCoverageBrowser.selectedDataSliceType.valueOrDefault(RdDotCoverDataSliceType.AllTests) })
    }

    fun setFlattenNamespaces(enable: Boolean) {
        // valueOrNull is null while the option is unset. Null never equals a Boolean, so in that
        // case the option is always set.
        if (firstSnapshot.configuration.flattenNamespaces.valueOrNull == enable) {
            log("Flatten namespace option already ${if (enable) "enabled" else "disabled"}")
            return
        }
        log("${if (enable) "Enable" else "Disable"} flatten namespaces option in coverage tree")
        firstSnapshot.configuration.flattenNamespaces.set(enable)
    }

    fun setHighlightCode(enable: Boolean) {
        // Same skip-if-equal check as setFlattenNamespaces, applied to the highlighting option.
        if (firstSnapshot.configuration.highlightingEnabled.valueOrNull == enable) {
            log("Highlight code option already ${if (enable) "enabled" else "disabled"}")
            return
        }
        log("${if (enable) "Enable" else "Disable"} highlight code option in coverage tree")
        firstSnapshot.configuration.highlightingEnabled.set(enable)
    }

    /**
     * Compare text with rangeMarkers from dotCover. [editor] should be in Activated state or in State.Attached.
     */
    fun compareTextWithDotCoverHighlightersWithGold(editor: Editor, goldFile: File, goldSuffix: String = "") {
        // Only highlighters whose backend attribute id starts with "dotCover" are dumped with the
        // editor text.
        executeWithGold(goldFile, goldSuffix) { printStream ->
            editor.dumpHighlightersTree(::isDotCoverHighlighter, ::printTag, printStream)
        }
    }

    /**
     * Compare text with lineMarkers from dotCover. [editor] should be in Activated state or in State.Attached.
     */
    fun compareDotCoverLineHighlightersWithGold(editor: Editor, goldFile: File, goldSuffix: String = "") {
        // Assumes every returned highlighter has a RiderDotCoverActiveLineMarkerRenderer, since
        // the loop below casts to it.
        val highlighters = getDotCoverHighlighters(editor)
        // Orders highlighters by start offset. Two highlighters with the same start offset compare
        // equal, so the set keeps only the first one added; highlighters at 10 and 10 give one
        // entry. A null text range throws.
        val list = TreeSet<RangeHighlighterEx>{ f, s -> f.asTextRange!!.startOffset.compareTo(s.asTextRange!!.startOffset) }
        highlighters.forEach { list.add(it) }
        executeWithGold(goldFile, goldSuffix) { printStream ->
            list.forEach {
                // ClassCastException if a dotCover highlighter carries a different renderer.
                val lineMarkerRenderer = it.lineMarkerRenderer as RiderDotCoverActiveLineMarkerRenderer
                val tooltipText = (lineMarkerRenderer.tooltipText ?: "")
                // Lazily removes each HTML tag and each parenthesised span. For example,
                // "<b>Covered</b> by 2 tests (x)" becomes "Covered by 2 tests ", so the gold text
                // does not depend on that content.
                val tooltipTextWithoutHtmlAndUserName = tooltipText.replace(Regex("""(<.*?>|\(.*?\))"""), "")
                printStream.append("${it.asTextRange}: $tooltipTextWithoutHtmlAndUserName").append('\n')
                printStream.append(" Faded: ${lineMarkerRenderer.faded}").append('\n')
                printStream.append(" Shape: ${lineMarkerRenderer.markerShape}").append('\n')
            }
        }
    }

    /**
     * Re-reads all highlighters on every call, so each poll inside the wait loops sees the current
     * markup.
     */
    private fun getDotCoverHighlighters(editor: Editor) =
            editor.getMarkupAdapter().allHighlighters
                    .filter { isDotCoverHighlighter(it) }

    private fun isDotCoverHighlighter(highlighter: RangeHighlighter) =
            highlighter.backendAttributeIdOrThrow.startsWith("dotCover")

    /**
     * The substring checks are case-sensitive. "Uncovered" does not contain "Covered", so the
     * covered count never includes uncovered ids. One id can still match several categories, such
     * as both Marker and Successful.
     */
    private fun isDotCoverMarker(highlighter: RangeHighlighter) =
            isDotCoverHighlighter(highlighter) && highlighter.backendAttributeIdOrThrow.contains("Marker")

    private fun isDotCoverFullLineHighlighter(highlighter: RangeHighlighter) =
            isDotCoverHighlighter(highlighter) && highlighter.backendAttributeIdOrThrow.contains("Highlighter")

    private fun isDotCoverSuccessfulTestMarker(highlighter: RangeHighlighter) =
            isDotCoverHighlighter(highlighter) && highlighter.backendAttributeIdOrThrow.contains("Successful")

    private fun isDotCoverFailedTestMarker(highlighter: RangeHighlighter) =
            isDotCoverHighlighter(highlighter) && highlighter.backendAttributeIdOrThrow.contains("Failed")

    private fun isDotCoverUncoveredTestMarker(highlighter: RangeHighlighter) =
            isDotCoverHighlighter(highlighter) && highlighter.backendAttributeIdOrThrow.contains("Uncovered")

    private fun isDotCoverCoveredTestMarker(highlighter: RangeHighlighter) =
            isDotCoverHighlighter(highlighter) && highlighter.backendAttributeIdOrThrow.contains("Covered")

    fun waitForDotCoverHighlighters(editor: Editor, markers: Int, fullLine: Int) {
        waitAndPump(
                defaultTimeout,
                {
                    val highlighters = getDotCoverHighlighters(editor)
                    // The two counts may overlap or leave highlighters out, because each one tests
                    // its own substring.
                    val actualMarkers = highlighters.count { isDotCoverMarker(it) }
                    val actualLines = highlighters.count { isDotCoverFullLineHighlighter(it) }
                    // Exact equality, so extra highlighters keep the condition false until the
                    // timeout.
                    actualMarkers == markers && actualLines == fullLine
                },
                {
                    "Expected: $markers markers, $fullLine full line\nActual:\n " +
                            getDotCoverHighlighters(editor).joinToString("\n ") { it.backendAttributeIdOrThrow }
                }
        )
    }

    fun waitForDotCoverHighlightersTestResults(editor: Editor, success: Int, failed: Int, covered: Int, uncovered: Int) {
        waitAndPump(
                defaultTimeout,
                {
                    val highlighters = getDotCoverHighlighters(editor)
                    val actualSuccessful = highlighters.count { isDotCoverSuccessfulTestMarker(it) }
                    val actualFailed = highlighters.count { isDotCoverFailedTestMarker(it) }
                    val actualCovered = highlighters.count { isDotCoverCoveredTestMarker(it) }
                    val actualUncovered = highlighters.count { isDotCoverUncoveredTestMarker(it) }
                    // All four counts must match at the same poll for the wait to end.
                    actualSuccessful == success && actualFailed == failed && actualCovered == covered && actualUncovered == uncovered
                },
                {
                    "Expected: $success successful, $failed failed, $covered covered, $uncovered uncovered \n" +
                            "Actual:\n " + getDotCoverHighlighters(editor).joinToString("\n ") { it.backendAttributeIdOrThrow }
                }
        )
    }

    fun waitForDotCoverMarkersShape(editor: Editor, line: Int, zigZag: Int, dots: Int) {
        waitAndPump(
                defaultTimeout,
                {
                    val highlighters = getDotCoverHighlighters(editor)
                    // markerShape casts each renderer, so a dotCover highlighter with another
                    // renderer type throws inside the polled condition.
                    val actualLines = highlighters.count { it.markerShape == RdDotCoverLineMarkerShape.line }
                    val actualZigZag = highlighters.count { it.markerShape == RdDotCoverLineMarkerShape.zigZag }
                    val actualDots = highlighters.count { it.markerShape == RdDotCoverLineMarkerShape.dots }
                    // Highlighters with any other shape are not counted, so the totals need not
                    // add up to the highlighter count.
                    actualLines == line && actualZigZag == zigZag && actualDots == dots
                },
                {
                    "Expected: $line lines, $zigZag zigZag, $dots dots\n" +
                            "Highlighters:\n " + getDotCoverHighlighters(editor).joinToString("\n ") { "${it.backendAttributeIdOrThrow} ${it.markerShape}" }
                }
        )
    }

    fun waitForDotCoverMarkersFaded(editor: Editor, count: Int) {
        waitAndPump(
                defaultTimeout,
                {
                    val highlighters = getDotCoverHighlighters(editor)
                    // Counts only highlighters whose renderer reports faded as true.
                    val actualFaded = highlighters.count { it.faded }
                    actualFaded == count
                },
                {
                    "Expected: $count faded\n" +
                            "Highlighters:\n " + getDotCoverHighlighters(editor).joinToString("\n ") { "${it.backendAttributeIdOrThrow} Faded:${it.faded}" }
                }
        )
    }

    /**
     * Both extension properties assume the dotCover renderer and throw ClassCastException
     * otherwise.
     */
    private val RangeHighlighter.markerShape
        get() = (lineMarkerRenderer as RiderDotCoverActiveLineMarkerRenderer).markerShape

    private val RangeHighlighter.faded
        get() = (lineMarkerRenderer as RiderDotCoverActiveLineMarkerRenderer).faded

    fun dropSnapshotInCoverageTree() {
        log("Drop coverage tree snapshot")
        // Passing true makes the confirmation dialog answer OK. The method then blocks until no
        // snapshot is found.
        executeCoverageToolWindowAction(CoverageToolWindowActions.DropSnapshot, true)
        waitForNoCoverageTree()
    }

    fun navigateFromEditor() {
        log("Navigating from editor")
        executeCoverageToolWindowAction(CoverageToolWindowActions.NavigateFromEditor)
    }

    fun waitForTotal(
        coveragePercent: Int? = null,
        totalStatements: Long? = null,
        uncoveredStatements: Long? = null,
        timeout: Duration = defaultTimeout,
        goldFile: File? = null,
        goldSuffix: String = ""
    ) {
        // Delegates to waitForNodePresented with the node named "Total"; null numbers leave those
        // values unchecked in the predicate.
        waitForNodePresented("Total", coveragePercent, totalStatements, uncoveredStatements, timeout, goldFile, goldSuffix)
    }

    fun waitForNodePresented(
        nodeName: String,
        coveragePercent: Int? = null,
        totalStatements: Long? = null,
        uncoveredStatements: Long? = null,
        timeout: Duration = defaultTimeout,
        goldFile: File? = null,
        goldSuffix: String = ""
    ) {
        // A single predicate is wrapped into the general tree-condition wait, which also handles
        // the gold comparison.
        waitForTreeCondition(
            listOf(CoverageNodePredicate(nodeName, coveragePercent, totalStatements, uncoveredStatements)),
            timeout,
            goldFile,
            goldSuffix
        )
    }

    fun waitForNodeDisappeared(
        nodeName: String,
        timeout: Duration = defaultTimeout,
        goldFile: File? = null,
        goldSuffix: String = ""
    ) {
        waitForTreeCondition(
            listOf(NoCoverageNodePredicate(nodeName)),
            timeout,
            goldFile,
            goldSuffix
        )
    }

    fun waitForTreeAsyncUpdateFinished() {
        val tree = firstSnapshot.coverageTree
        log("Start waiting for tree async update finished")
        // Blocks on a synchronous protocol call until the backend answers that the tree's async
        // update is finished.
        tree.waitForAsyncUpdateFinished.callSynchronously(Unit, tree.protocolOrThrow)
    }

    fun waitForTreeCondition(
        predicates: List<CoverageTreePredicate>,
        timeout: Duration = defaultTimeout,
        goldFile: File? = null,
        goldSuffix: String = ""
    ) {
        // The tree is built once, before waiting, and every poll re-tests the predicates against
        // this same JTree object.
        val tree = getCoverageTreeFromSnapshot()
        // Built lazily, so each predicate is evaluated again when the message is produced.
        // Predicates with a null message are left out of the report.
        val failMessage = {
            "Some conditions are false in coverage tree: \n" + buildString {
                predicates.forEach {
                    if (it.message != null) {
                        append(" ${it.message} - ${it.test(tree)}").append("\n")
                    }
                }
            }
        }

        try {
            // Waiting before polling keeps the predicates from seeing a tree that is still being
            // filled.
            waitForTreeAsyncUpdateFinished()
            log("Waiting for following conditions in coverage tree: \n" + buildString {
                predicates.forEach {
                    if (it.message != null) {
                        append(" ${it.message}").append("\n")
                    }
                }
            })

            waitAndPump(
                timeout,
                { predicates.all { it.test(tree) } },
                failMessage
            )

            // A second wait lets updates started while the condition held finish before the tree
            // is dumped to gold.
            waitForTreeAsyncUpdateFinished()
        } catch (ex: Exception) {
            // Logs the predicate results and rethrows, so the original timeout or assertion
            // failure still reaches the test.
            log(failMessage())
            throw ex
        } finally {
            // Runs in finally, so the gold comparison is written even when the wait failed.
            if (goldFile != null) {
                compareCoverageTreeWithGold(goldFile, goldSuffix, tree)
            }
        }
    }

    private fun executeCoverageToolWindowAction(coverageToolWindowAction: CoverageToolWindowActions, confirmDialog: Boolean = false) {
        log("Execute coverage tool window action: ${coverageToolWindowAction::class.simpleName}")

        // The test dialog is set before the action runs, so a confirmation it shows is answered
        // OK.
        if (confirmDialog) TestDialogManager.setTestDialog(TestDialog.OK)

        val actionId = getCoverageToolBarActionId(coverageToolWindowAction)
        executeAction(actionId)
    }

    fun searchInCoverageTree(query: String) {
        val search = firstSnapshot.search
        log("Search '$query' in coverage tree")

        search.searchQuery.set(query)

        log("Waiting for search results")
        // A missing inProgress value counts as finished, like false.
        waitAndPump(defaultTimeout, { search.inProgress.valueOrNull != true }, { "Search is still in progress" })
        log("Search finished")
    }

    /**
     * Each of these three methods only fires a settings-host signal and does not wait for the
     * result.
     */
    fun resetFilters() = service.settingsHost.resetFilters.fire(Unit)
    fun addExcludedAssemblyFilter(excludedAssembly: String) = service.settingsHost.addExcludedAssemblyFilter.fire(excludedAssembly)
    fun addExcludedAttributeFilter(excludedAttribute: String) = service.settingsHost.addExcludedAttributeFilter.fire(excludedAttribute)

    fun enableLogging(enabled: Boolean) {
        // Detailed core logging goes with the workspace logging flag. An empty preference string
        // is written when logging is disabled.
        riderSettingsFacade.setReSharperBoolSetting("dotCover/Diagnostics/EnableWorkspaceHostLogging/@EntryValue", enabled, project)
        riderSettingsFacade.setReSharperSetting("dotCover/Diagnostics/CoreLogPreferencesString/@EntryValue", if (enabled) "Detailed" else "", project)
    }

    fun setHighlightingType(type: HighlightingType) {
        riderSettingsFacade.setReSharperSetting("dotCover/Editor/HighlightingMode/@EntryValue", type.setting, project)
    }

    fun setShapedMarkers(enabled: Boolean) {
        riderSettingsFacade.setReSharperBoolSetting("dotCover/Editor/UseShapedMarkers/@EntryValue", enabled, project)
    }

    fun setConsiderUnitTestResultsInHighlightingColors(enabled: Boolean) {
        riderSettingsFacade.setReSharperBoolSetting("dotCover/Editor/ConsiderUnitTestResultsInHighlightingColors/@EntryValue", enabled, project)
    }

    private fun selectCoverageTreeNodesByName(tree: JTree, nodeNames: Array<out String>, expand: Boolean = true) {
        log("Selecting nodes: ${nodeNames.joinToString(", ", "[", "]")} in coverage tree")
        // The names become a set, so duplicates collapse. Matching is by exact presentableName,
        // and every node with a matching name is selected.
        val names = nodeNames.toSet()

        if (expand) {
            // With the default expand = true, the whole tree is expanded before the walk.
            tree.expandTree()
        }

        tree.walkCoverageTree { t, node, path ->
            if (names.contains(node.presentableName)) {
                // addSelectionPath adds to the existing selection without clearing it, so earlier
                // selections stay.
                t.addSelectionPath(path)
            }
        }
    }

    fun setContinuousTestingMode(mode: ContinuousTestingMode) {
        log("Set continuous testing mode '$mode'")
        // Unlike the other setting writers here, this call passes no project.
        riderSettingsFacade.setReSharperSetting("dotCover/ContinuousTesting/RunModeString", mode.value)
    }

    fun toggleContinuousTesting(enabled: Boolean = false) {
        log("toggleContinuousTesting:")
        unitTestScriptingFacade.activateExplorer()
        // A child context adds the continuous-testing flag on top of the global data context, so
        // the action still sees everything else in it.
        val dataContext = SimpleDataContext.builder().run {
            setParent(DataManager.getInstance().dataContext)
            add(CoverageIndicatorWidget.continuousTestingEnabled, enabled)
        }.build()
        // The flag defaults to false, so enableContinuousTesting and disableContinuousTesting both
        // pass false and rely on the action to toggle.
        executeAction("RiderDotCoverToggleContinuousTesting", dataContext)
    }

    fun enableContinuousTesting() {
        // Normal is read as continuous testing being off, and an unset state also counts as
        // Normal. For example, Normal leads to a toggle here and no toggle in
        // disableContinuousTesting.
        val ctState = service.statusBarIndicatorHost.indicatorState.valueOrDefault(RdDotCoverCoverageIndicatorStateType.Normal)
        if (ctState == RdDotCoverCoverageIndicatorStateType.Normal)
            toggleContinuousTesting()
    }

    fun disableContinuousTesting() {
        val ctState = service.statusBarIndicatorHost.indicatorState.valueOrDefault(RdDotCoverCoverageIndicatorStateType.Normal)
        // Any state other than Normal is read as on, so it is toggled off.
        if (ctState != RdDotCoverCoverageIndicatorStateType.Normal)
            toggleContinuousTesting()
    }

    fun triggerContinuousTesting() {
        log("Trigger Continuous Testing:")
        val dataContext = DataManager.getInstance().dataContext
        // Runs with the current global data context and does not wait for the triggered run.
        executeAction("RiderDotCoverTriggerContinuousTestingAction", dataContext)
    }
}
