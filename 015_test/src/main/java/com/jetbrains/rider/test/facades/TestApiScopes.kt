/*
 * Lets a test class pick up facade behaviour by implementing small mixin interfaces, each of which
 * only asks for one backing facade instance. Each nested interface extends one facade interface
 * and declares a property of that same facade type; every overridden member forwards to that
 * property with its arguments unchanged and returns its result as is. A test class can implement
 * several scopes at once and supply different facade objects for each, so the real work and any
 * state stay in those objects. Any default argument values declared on the facade interfaces still
 * reach callers, because Kotlin overrides inherit defaults from the base declaration.
 */
package com.jetbrains.rider.test.facades

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.test.OpenSolutionParams
import com.jetbrains.rider.test.facades.application.ApplicationApiFacade
import com.jetbrains.rider.test.facades.build.BuildApiFacade
import com.jetbrains.rider.test.facades.build.BuildApiFacade.BuildResult
import com.jetbrains.rider.test.facades.build.BuildApiFacade.BuildSettings
import com.jetbrains.rider.test.facades.editor.EditorApiFacade
import com.jetbrains.rider.test.facades.editor.EditorFacade
import com.jetbrains.rider.test.facades.protocol.ProtocolApiFacade
import com.jetbrains.rider.test.facades.searcheverywhere.SearchEverywhereApiFacade
import com.jetbrains.rider.test.facades.settings.BackendSettingsApiFacade
import com.jetbrains.rider.test.facades.settings.FrontendSettingsApiFacade
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import com.jetbrains.rider.test.framework.advancedSettings.AdvancedSettingsList
import com.jetbrains.rider.test.settings.TestSettingsInstance
import java.io.File
import java.time.Duration

/**
 * Serves only as a namespace for the scope interfaces and holds no state or logic of its own.
 */
object TestApiScopes {
    interface Application : ApplicationApiFacade {
        /**
         * Must be a separate object from the implementer: if it returned the implementing
         * instance, each forwarded call would call itself again without end.
         */
        val applicationApiFacade: ApplicationApiFacade
        /**
         * Each of the three lifecycle calls goes to the delegate, so the order in which a test
         * calls them is whatever order the delegate expects.
         */
        override fun initEnvironment() {
            applicationApiFacade.initEnvironment()
        }

        override fun startApplication() {
            applicationApiFacade.startApplication()
        }

        override fun stopApplication() {
            applicationApiFacade.stopApplication()
        }
    }

    interface Solution : SolutionApiFacade {
        /**
         * Every Solution member reads from or writes to this delegate, so changing which object it
         * returns changes which solution state a test sees.
         */
        val solutionApiFacade: SolutionApiFacade

        /**
         * The setter writes through rather than storing a copy, so a value set here is read back
         * from the delegate on the next get.
         */
        override var project: Project
            get() = solutionApiFacade.project
            set(value) {
                solutionApiFacade.project = value
            }
        override val hasProject: Boolean
            get() = solutionApiFacade.hasProject

        override val activeSolutionDirectory: File
            get() = solutionApiFacade.activeSolutionDirectory

        override val activeSolution: String
            get() = solutionApiFacade.activeSolution

        /**
         * Returns the File that the delegate produces; all four arguments are passed through in
         * the same order.
         */
        override fun prepareSolution(solutionName: String, params: OpenSolutionParams, targetDirectory: File, sourceDirectory: File): File {
            return solutionApiFacade.prepareSolution(solutionName, params, targetDirectory, sourceDirectory)
        }

        /**
         * The returned Project comes from the delegate, and this scope does not assign it to
         * project; any link between the two is up to the delegate.
         */
        override fun openSolution(solutionFile: File, params: OpenSolutionParams): Project {
            return solutionApiFacade.openSolution(solutionFile, params)
        }

        override fun waitForSolution(params: OpenSolutionParams) {
            solutionApiFacade.waitForSolution(params)
        }

        override fun closeSolution() {
            solutionApiFacade.closeSolution()
        }

        /**
         * A null customDumpName reaches the delegate as null, with no substitution here.
         */
        override fun checkProjectLeak(customDumpName: String?) {
            solutionApiFacade.checkProjectLeak(customDumpName)
        }

    }

    interface Protocol : ProtocolApiFacade {
        val protocolApiFacade: ProtocolApiFacade

        /**
         * This getter runs on every access, so it always reports the delegate's current lifetime
         * definition rather than one captured earlier.
         */
        override val protocolLifetimeDefinition: LifetimeDefinition
            get() = protocolApiFacade.protocolLifetimeDefinition

        /**
         * Set-up and tear-down both go to the same delegate, so the pairing between them is kept
         * by that delegate.
         */
        override fun setUpProtocol(testSettings: TestSettingsInstance) {
            protocolApiFacade.setUpProtocol(testSettings)
        }

        override fun tearDownProtocol() {
            protocolApiFacade.tearDownProtocol()
        }
    }

    interface BackendSettings : BackendSettingsApiFacade {
        val backendSettingsApiFacade: BackendSettingsApiFacade
        /**
         * A null project is forwarded as null; this layer does not pick a project.
         */
        override fun setReSharperSetting(key: String, value: String, project: Project?) {
            backendSettingsApiFacade.setReSharperSetting(key, value, project)
        }
    }

    interface FrontendSettings : FrontendSettingsApiFacade {
        val frontendSettingsApiFacade: FrontendSettingsApiFacade
        /**
         * Both settings properties are read-only views of the delegate, recomputed on each access.
         */
        override val advancedSettings: AdvancedSettingsList
            get() = frontendSettingsApiFacade.advancedSettings
        override val registrySettings: Map<String, String>
            get() = frontendSettingsApiFacade.registrySettings
    }

    interface Editor : EditorApiFacade {
        val editorApiFacade: EditorApiFacade
        /**
         * Two overloads exist; this one has no sourceFile parameter, and each forwards to the
         * delegate overload with the same parameter list.
         */
        override fun withOpenedEditor(file: VirtualFile, checkTextControlInternalState: Boolean, block: (EditorImpl) -> Unit): EditorImpl {
            return editorApiFacade.withOpenedEditor(file, checkTextControlInternalState, block)
        }

        override fun withOpenedEditor(file: VirtualFile, sourceFile: File?, checkTextControlInternalState: Boolean, block: (EditorImpl) -> Unit): EditorImpl {
            return editorApiFacade.withOpenedEditor(file, sourceFile, checkTextControlInternalState, block)
        }

        /**
         * The block and the returned editor both come from the delegate call, and this scope does
         * not wrap or inspect them.
         */
        override fun dumpOpenedEditor(file: VirtualFile, sourceFile: File?, block: (EditorImpl) -> Unit): EditorImpl {
            return editorApiFacade.dumpOpenedEditor(file, sourceFile, block)
        }

        /**
         * Hands the editor and action straight to the delegate, so whether action runs and on
         * which thread is decided there.
         */
        override fun withFacade(editor: EditorImpl, action: (EditorFacade) -> Unit) {
            editorApiFacade.withFacade(editor, action)
        }
    }

    interface Build : BuildApiFacade {
        val buildApiFacade: BuildApiFacade
        /**
         * Defaults are read through from the delegate on each access, so a test that swaps its
         * delegate also swaps these values.
         */
        override val defaultSettings: BuildSettings
            get() = buildApiFacade.defaultSettings
        override val defaultBuildTimeout: Duration
            get() = buildApiFacade.defaultBuildTimeout

        /**
         * Build operations come in pairs: a suspending form with no timeout parameter and a
         * blocking form with an explicit timeout; both pass their BuildSettings and optional
         * expected error pattern to the matching delegate method.
         */
        override suspend fun buildSolutionSuspending(buildSettings: BuildSettings, expectedErrorMessage: Regex?): BuildResult {
            return buildApiFacade.buildSolutionSuspending(buildSettings, expectedErrorMessage)
        }

        /**
         * The timeout is passed through as given; this layer does not fall back to
         * defaultBuildTimeout itself.
         */
        override fun buildWholeSolution(buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration): BuildResult {
            return buildApiFacade.buildWholeSolution(buildSettings, expectedErrorMessage, timeout)
        }

        override suspend fun rebuildSolutionSuspending(buildSettings: BuildSettings, expectedErrorMessage: Regex?): BuildResult {
            return buildApiFacade.rebuildSolutionSuspending(buildSettings, expectedErrorMessage)
        }

        override fun rebuildWholeSolution(buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration): BuildResult {
            return buildApiFacade.rebuildWholeSolution(buildSettings, expectedErrorMessage, timeout)
        }

        /**
         * selectedPaths goes through as the same list, so an empty list reaches the delegate
         * unchanged.
         */
        override suspend fun buildSelectionSuspending(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?): BuildResult {
            return buildApiFacade.buildSelectionSuspending(selectedPaths, buildSettings, expectedErrorMessage)
        }

        override fun buildSelection(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration): BuildResult {
            return buildApiFacade.buildSelection(selectedPaths, buildSettings, expectedErrorMessage, timeout)
        }

        override suspend fun rebuildSelectionSuspending(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?): BuildResult {
            return buildApiFacade.rebuildSelectionSuspending(selectedPaths, buildSettings, expectedErrorMessage)
        }

        override fun rebuildSelection(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration): BuildResult {
            return buildApiFacade.rebuildSelection(selectedPaths, buildSettings, expectedErrorMessage, timeout)
        }

        override suspend fun buildSelectedProjectWithoutDependenciesSuspending(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?): BuildResult {
            return buildApiFacade.buildSelectedProjectWithoutDependenciesSuspending(selectedPaths, buildSettings, expectedErrorMessage)
        }

        override fun buildSelectedProjectWithoutDependencies(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration): BuildResult {
            return buildApiFacade.buildSelectedProjectWithoutDependencies(selectedPaths, buildSettings, expectedErrorMessage, timeout)
        }

        override suspend fun rebuildSelectedProjectWithoutDependenciesSuspending(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?): BuildResult {
            return buildApiFacade.rebuildSelectedProjectWithoutDependenciesSuspending(selectedPaths, buildSettings, expectedErrorMessage)
        }

        override fun rebuildSelectedProjectWithoutDependencies(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration): BuildResult {
            return buildApiFacade.rebuildSelectedProjectWithoutDependencies(selectedPaths, buildSettings, expectedErrorMessage, timeout)
        }

        override suspend fun buildCurrentProjectSuspending(path: String, buildSettings: BuildSettings, expectedErrorMessage: Regex?): BuildResult {
            return buildApiFacade.buildCurrentProjectSuspending(path, buildSettings, expectedErrorMessage)
        }

        override fun buildCurrentProject(path: String, buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration): BuildResult {
            return buildApiFacade.buildCurrentProject(path, buildSettings, expectedErrorMessage, timeout)
        }

        /**
         * path is nullable here, unlike buildCurrentProject, and a null value is forwarded as
         * null.
         */
        override suspend fun buildStartupProjectSuspending(path: String?, buildSettings: BuildSettings, expectedErrorMessage: Regex?): BuildResult {
            return buildApiFacade.buildStartupProjectSuspending(path, buildSettings, expectedErrorMessage)
        }

        override fun buildStartupProject(path: String?, buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration): BuildResult {
            return buildApiFacade.buildStartupProject(path, buildSettings, expectedErrorMessage, timeout)
        }

        /**
         * Only checks a result that has already been produced; it starts no build and returns
         * nothing, so any failure must come from the delegate.
         */
        override fun checkBuildResult(buildResult: BuildResult, buildSettings: BuildSettings, expectedProgressTitle: String?, expectedErrorMessage: Regex?) {
            buildApiFacade.checkBuildResult(buildResult, buildSettings, expectedProgressTitle, expectedErrorMessage)
        }
    }

    interface SearchEverywhere : SearchEverywhereApiFacade {
        val searchEverywhereApiFacade: SearchEverywhereApiFacade

        /**
         * The action receives a query function from the delegate that takes a String and a Boolean
         * and returns raw items; whatever T the action returns comes back from here unchanged.
         */
        override fun <T : Any> withGoToSession(contributorType: SearchEverywhereApiFacade.SEContributors, action: ((String, Boolean) -> List<Any>) -> T): T {
            return searchEverywhereApiFacade.withGoToSession(contributorType, action)
        }

        /**
         * Items from a go-to session can be turned into strings here, with includeContainerText
         * passed through as given.
         */
        override fun getSymbolsAsStrings(items: List<Any>, includeContainerText: Boolean): List<String> {
            return searchEverywhereApiFacade.getSymbolsAsStrings(items, includeContainerText);
        }
    }
}
