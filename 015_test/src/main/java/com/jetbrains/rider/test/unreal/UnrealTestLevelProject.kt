/*
 * Prepares a fresh Unreal project for each TestNG test method and disposes of it afterwards. The
 * @BeforeMethod hooks form a chain through dependsOnMethods: registering context builders, copying
 * the project for the test's engine version into a temp directory, initializing contexts, then
 * configuring and opening the solution. After the test, teardown collects logs and closes the
 * project, cleanup runs in any case, and a project leak check follows.
 */
package com.jetbrains.rider.test.unreal

import com.jetbrains.rd.ide.model.UnrealEngine
import com.jetbrains.rider.test.annotations.Solution
import com.jetbrains.rider.test.contexts.ProjectModelTestContext
import com.jetbrains.rider.test.contexts.UnrealTestContext
import org.testng.annotations.AfterMethod
import org.testng.annotations.BeforeMethod

abstract class UnrealTestLevelProject : UnrealBase() {

    @BeforeMethod(alwaysRun = true)
    override fun registryUnrealContextFrom(parameters: Array<Any>) {
        super.registryUnrealContextFrom(parameters)

        // Wrap the registered builders so each built context gets this class's updates applied
        val currentUnrealBuilder = contexts.contextsBuilders[UnrealTestContext::class.java]!!
        contexts.contextsBuilders[UnrealTestContext::class.java] = {
            val context = currentUnrealBuilder() as UnrealTestContext
            updateUnrealContext(context)
            context
        }

        val currentProjectModelBuilder = contexts.contextsBuilders[ProjectModelTestContext::class.java]!!
        contexts.contextsBuilders[ProjectModelTestContext::class.java] = {
            val context = currentProjectModelBuilder() as ProjectModelTestContext
            updateProjectModelContext(context)
            context
        }
    }

    @BeforeMethod(dependsOnMethods = ["registryUnrealContextFrom"], alwaysRun = true)
    fun putUnrealProjectToTempTestDir() {
        val solutionAnnotation = testMethod.solution
            ?: throw IllegalArgumentException("Solution is not specified, please specify solution by @Solution('xxx') annotation")

        // single() demands exactly one UnrealEngine among the test parameters and throws on zero
        // or several.
        val versionFromArguments = testMethod.parameters.filterIsInstance<UnrealEngine>().single().version
        super.putUnrealProjectToTempTestDir(solutionAnnotation, versionFromArguments)
    }

    @BeforeMethod(dependsOnMethods = ["putUnrealProjectToTempTestDir"], alwaysRun = true)
    override fun initNecessaryUnrealContexts() {
        super.initNecessaryUnrealContexts()
    }

    @BeforeMethod(dependsOnMethods = ["initNecessaryUnrealContexts"], alwaysRun = true)
    override fun configureAndOpenUnrealProject() {
        // Protocol setup and the pre-open hooks must run before the base class opens the solution.
        setUpProtocol(testSettings = testMethod.settings)
        unrealProjectCrutch()
        beforeOpenSolution()
        super.configureAndOpenUnrealProject()

        val solution = activeSolution
        // getValue throws if the Unreal context was not created during
        // initNecessaryUnrealContexts.
        val unrealContext = contexts.contextList.getValue(UnrealTestContext::class.java) as UnrealTestContext
        setUnrealExplorerPaths(UnrealExplorerPaths(solution, unrealContext.projectModelType))
    }

    @AfterMethod(alwaysRun = true)
    fun testTeardown() {
        try {
            collectUnrealLogs()
            closeProject()
        } finally {
            super.unrealCleanup()
            super.removeNecessaryUnrealContext()
            tearDownProtocol()
        }
    }

    @AfterMethod(dependsOnMethods = ["testTeardown"])
    fun checkProjectLeak() {
        solutionApiFacade.checkProjectLeak(testMethod.name)
    }
}
