/*
 * Provides a TestNG base for Unreal tests in which one instance of the class is built for each
 * engine and project model pair, and the project is opened once per class instead of once per
 * test. classLevelFactory builds those instances. The @BeforeClass methods run in a fixed order
 * set by dependsOnMethods: register the Unreal context, copy the project into a temporary
 * directory, initialise the contexts, then prepare, open and back up the project. After each test
 * the solution directory is restored from that backup and logs are collected. After the class
 * ends, the project and the protocol are closed.
 */
package com.jetbrains.rider.test.unreal

import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rd.ide.model.UnrealEngine
import com.jetbrains.rd.ide.model.unrealModel
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.solutionDirectory
import com.jetbrains.rider.test.annotations.Solution
import com.jetbrains.rider.test.asserts.shouldBeTrue
import com.jetbrains.rider.test.contexts.ProjectModelTestContext
import com.jetbrains.rider.test.contexts.UnrealTestContext
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.workDirectory.CustomTestWorkDirectoryStorage
import com.jetbrains.rider.test.scriptingApi.closeAllOpenedEditors
import com.jetbrains.rider.test.scriptingApi.generateSolutionFromUProject
import com.jetbrains.rider.test.scriptingApi.prepareUprojectFile

import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

import org.testng.annotations.AfterClass
import org.testng.annotations.AfterMethod
import org.testng.annotations.BeforeClass

abstract class UnrealClassLevelProject(val engine: UnrealEngine, val pmType: UnrealTestContext.UnrealProjectModelType) : UnrealBase() {

    /**
     * The directory name joins the class name, the project model type and the engine's major and
     * minor version, so each engine and model pair of the same class gets its own directory.
     */
    override val testWorkDirectoryStorage: CustomTestWorkDirectoryStorage by lazy {
        return@lazy CustomTestWorkDirectoryStorage(
            testProcessor, this::class.simpleName + "TestDir_" + pmType + "${engine.version.major}_${engine.version.minor}")
    }

    companion object {
        /**
         * Builds one instance for each engine that passes the predicate, crossed with each project
         * model type. Sln is skipped off Windows, so two engines and two model types, one of them
         * Sln, give two instances there. If the class has no primary constructor, nothing is built
         * and an empty array is returned.
         */
        fun classLevelFactory(currentClass: KClass<out UnrealClassLevelProject>, predicate: (UnrealEngine) -> Boolean = { true }): Array<out Any> {
            val constructor = currentClass.primaryConstructor

            val result = arrayListOf<Any>()
            val resultToLog = arrayListOf<String>()
            UnrealTestingEngineList.testingEngines.filter(predicate).forEach { engine -> UnrealConstants.projectModelTypes.forEach { pmType ->
                if (SystemInfo.isWindows || pmType != UnrealTestContext.UnrealProjectModelType.Sln) {
                    val project = constructor?.call(engine, pmType)
                    if (project != null) {
                        resultToLog.add("${engine.version} $pmType")
                        result.add(project)
                    }
                }
            }}
            frameworkLogger.info("Factory for class <${currentClass.simpleName}> has generated instances:\n${resultToLog.joinToString("\n")}")
            return result.toArray()
        }
    }

    data class TestParams(
        val type: String,
        val fileName: String,
        val position: LogicalPosition
    )

    /**
     * Turns every list item into an argument array right away, logs them all, and then hands back
     * an iterator over the finished list.
     */
    fun <T> List<T>.generateDataProvider(processTestCase: (T) -> Array<out Any>): Iterator<Array<out Any>> {
        frameworkLogger.info("Start DataProvider for ${this::class.simpleName}")
        val result = this.map { processTestCase(it) }.toList()

        frameworkLogger.info("Data Provider was generated: ${result.joinToString { it.joinToString() }}")
        return result.iterator()
    }

    @BeforeClass
    fun registryUnrealContext() {
        registryUnrealContextFrom(arrayOf("", pmType, engine))
        // Wrap the registered builder so each built context gets this instance's engine settings
        val currentBuilder = contexts.contextsBuilders[UnrealTestContext::class.java]!!
        contexts.contextsBuilders[UnrealTestContext::class.java] = {
            val unrealContext = (currentBuilder() as UnrealTestContext)
            updateUnrealContext(unrealContext)
            unrealContext
        }
    }

    @BeforeClass(dependsOnMethods = ["registryUnrealContext"])
    fun putUnrealProjectToTempTestDir() {
        // first() throws if the concrete test class carries no @Solution annotation.
        val solutionAnnotation = (this::class.annotations.filterIsInstance<Solution>().first())
        super.putUnrealProjectToTempTestDir(solutionAnnotation, engine.version)
    }

    @BeforeClass(dependsOnMethods = ["putUnrealProjectToTempTestDir"])
    override fun initNecessaryUnrealContexts() = super.initNecessaryUnrealContexts()

    @AfterClass(alwaysRun = true)
    override fun removeNecessaryUnrealContext() = super.removeNecessaryUnrealContext()

    @BeforeClass(dependsOnMethods = ["initNecessaryUnrealContexts"])
    override fun configureAndOpenUnrealProject() {
        setUpProtocol(testClass.settings)
        unrealProjectCrutch()
        beforeOpenSolution()

        // getValue throws if the Unreal context was never registered, so this depends on the
        // earlier @BeforeClass steps having run.
        val unrealContext = contexts.contextList.getValue(UnrealTestContext::class.java) as UnrealTestContext
        prepareUprojectFile(unrealContext.uprojectFile, unrealContext.currentEngine, unrealContext.disableEnginePlugins)
        // Only the Sln model needs a solution generated from the .uproject before the project can
        // be opened.
        if (unrealContext.projectModelType == UnrealTestContext.UnrealProjectModelType.Sln) generateSolutionFromUProject(unrealContext.uprojectFile, unrealContext.currentEngine)

        solutionApiFacade.openSolution(getProjectFile(unrealContext), openSolutionParams)
        // The backup is taken right after opening, before any test changes files;
        // restoreInitialProjectState copies it back after every test method.
        backupProject(testWorkDirectory.resolve("${activeSolution}_backup"))
        (contexts.contextList.getValue(ProjectModelTestContext::class.java) as ProjectModelTestContext).setProject(project)
        // Setup for the whole class fails here if the opened solution is not flagged as an Unreal
        // solution.
        project.solution.unrealModel.isUnrealSolution.hasTrueValue.shouldBeTrue("This project wasn't detected as unreal project!")
        setUnrealExplorerPaths(UnrealExplorerPaths(activeSolution, unrealContext.projectModelType))
    }

    @AfterMethod
    fun restoreInitialProjectState() {
        frameworkLogger.info("@AfterMethod ${::restoreInitialProjectState.name}")
        closeAllOpenedEditors(project)
        // Generated and IDE state folders are left out of the restore, so their contents stay as
        // the test left them.
        restoreProject(project.solutionDirectory, testWorkDirectory.resolve("${activeSolution}_backup"), BackupRestoreProfile().apply {
            ignoreDirs.add("Intermediate")
            ignoreDirs.add("Logs")
            ignoreDirs.add(".idea")
            ignoreDirs.add(".vs") })
    }

    /**
     * alwaysRun makes TestNG collect logs even when earlier configuration methods failed, which
     * restoreInitialProjectState does not request.
     */
    @AfterMethod(alwaysRun = true)
    fun testTeardown() = collectUnrealLogs()

    @AfterClass(alwaysRun = true)
    fun classTeardown() {
        // The project is closed before the protocol is torn down.
        closeProject()
        tearDownProtocol()
    }
}
