/*
 * Opens a solution before each test method and closes it afterwards for tests that do not use the
 * newer per-test or per-class solution bases. The solution comes from the test method's @Solution
 * annotation, or from the testSolution property if there is no annotation. The overridable cache,
 * NuGet restore, timeout and project-count properties are copied into OpenSolutionParams. After
 * the solution is closed, a dependent hook checks for project leaks by test method name.
 */
package com.jetbrains.rider.test.base

import com.jetbrains.rider.test.OpenSolutionParams
import com.jetbrains.rider.test.facades.TestApiScopes
import com.jetbrains.rider.test.facades.solution.RiderSolutionApiFacade
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import java.io.File
import java.time.Duration
import org.testng.annotations.AfterMethod
import org.testng.annotations.BeforeMethod

@Deprecated("Use PerTestSolutionTestBase or PerClassSolutionTestBase")
abstract class BaseTestWithSolution : PerTestSettingsTestBase(), TestApiScopes.Solution {

    protected open val testSolution: String = ""

    override val solutionApiFacade: SolutionApiFacade by lazy { RiderSolutionApiFacade() }

    /**
     * Do we need to wait when caches will be initialized?
     */
    protected open val waitForCaches = false

    /**
     * Should we persist backend caches?
     */
    protected open val persistCaches = false

    /**
     * Should we restore NuGetPackages before solution opening.
     */
    protected open val restoreNuGetPackages = false

    /**
     * Backend loading timeout.
     */
    protected open val backendLoadedTimeout: Duration = Duration.ofSeconds(60)

    /**
     * Minimal count projects that should be loaded
     */
    protected open val minimalCountProjectsMustBeLoaded: Int? = null

    /**
     * Passed by reference to OpenSolutionParams; the default does nothing to the temporary
     * directory.
     */
    @Suppress("UNUSED_PARAMETER", "unused")
    protected open fun preprocessTempDirectory(tempDir: File) {
    }

    @BeforeMethod(alwaysRun = true)
    @Suppress("UNUSED")
    open fun setUpTestCaseSolution() {
        // When both sources are set only a warning is logged, and the annotation's name is used.
        if ((testMethod.solution != null) && (testSolution.isNotEmpty()))
            logger.warn("Conflicting test solution setting, @Solution overrides testSolution property.\nMaybe you need select only one of the methods:\n@Solution('xxx') annotation or testSolution='xxx' property")
        // Throws before any solution work when neither the annotation nor the property names a
        // solution.
        if ((testMethod.solution == null) && (testSolution.isEmpty()))
            throw kotlin.IllegalArgumentException("Solution is not set, select one of the methods:" +
                    "@Solution('xxx') annotation or testSolution='xxx' property")
        val params = OpenSolutionParams().also {
            it.preprocessTempDirectory = this::preprocessTempDirectory
            it.persistCaches = persistCaches
            it.waitForCaches = waitForCaches
            it.restoreNuGetPackages = restoreNuGetPackages
            it.backendLoadedTimeout = backendLoadedTimeout
            it.minimalCountProjectsMustBeLoaded = minimalCountProjectsMustBeLoaded
            it.addBomForNewFiles = true
            // A non-empty result proves both solution and slnName are non-null, and only then is
            // the solution name overridden.
            if (!testMethod.solution?.slnName.isNullOrEmpty())
                it.overrideSolutionName = testMethod.solution!!.slnName
        }

        // The error is logged and then rethrown, so TestNG still sees the setup as failed.
        try {
            val solutionName = testMethod.solution?.name ?: testSolution
            solutionApiFacade.prepareAndOpenSolution(solutionName, params, testWorkDirectory, solutionSourceRootDirectory)
        } catch (ex: Throwable) {
            logger.error(ex)
            throw ex
        }
    }

    @AfterMethod(alwaysRun = true)
    @Suppress("UNUSED")
    override fun closeSolution() {
        solutionApiFacade.closeSolution()
    }

    /**
     * Runs after closeSolution, so the leak check sees the state after the close, and alwaysRun
     * keeps it running even if the close failed.
     */
    @AfterMethod(dependsOnMethods = ["closeSolution"], alwaysRun = true)
    @Suppress("UNUSED")
    fun checkProjectLeak() {
        solutionApiFacade.checkProjectLeak(testMethod.name)
    }
}
