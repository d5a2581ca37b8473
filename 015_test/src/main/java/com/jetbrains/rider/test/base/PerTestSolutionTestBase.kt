/*
 * Opens a separate solution for every test method. Before each method it reads the method's
 * @Solution annotation and builds OpenSolutionParams with BOM enabled and an optional name
 * override. It passes them to modifyOpenSolutionParams and opens the solution through the lazy
 * facade. After each method it closes the solution and then checks for a project leak.
 */
package com.jetbrains.rider.test.base

import com.jetbrains.rider.test.OpenSolutionParams
import com.jetbrains.rider.test.facades.TestApiScopes
import com.jetbrains.rider.test.facades.build.RiderBuildApiFacade
import com.jetbrains.rider.test.facades.solution.RiderSolutionApiFacade
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import org.testng.annotations.AfterMethod
import org.testng.annotations.BeforeMethod

@Suppress("JUnitTestCaseWithNoTests", "MemberVisibilityCanBePrivate")
abstract class PerTestSolutionTestBase : PerTestSettingsTestBase(),
    TestApiScopes.Solution,
    TestApiScopes.Build {
    override val solutionApiFacade: SolutionApiFacade by lazy { RiderSolutionApiFacade() }
    override val buildApiFacade: RiderBuildApiFacade by lazy { RiderBuildApiFacade(solutionApiFacade) }

    open fun modifyOpenSolutionParams(params: OpenSolutionParams) {}

    @BeforeMethod(alwaysRun = true)
    open fun setUpTestCaseSolution() {
        val solution = testMethod.solution ?: throw IllegalStateException(
            "Solution is not set, use @Solution(\"xxx\") annotation for class or test"
        )

        val openSolutionParams = OpenSolutionParams {
            addBomForNewFiles = true
            val slnName = solution.slnName
            // An empty slnName keeps the default solution name.
            if (slnName.isNotEmpty()) {
                overrideSolutionName = slnName
            }
        }
        // The hook runs after the defaults are set, so its changes take precedence.
        modifyOpenSolutionParams(openSolutionParams)

        solutionApiFacade.prepareAndOpenSolution(
            solution.name,
            openSolutionParams,
            testWorkDirectory,
            solutionSourceRootDirectory
        )
    }

    @AfterMethod(alwaysRun = true)
    override fun closeSolution() {
        solutionApiFacade.closeSolution()
    }

    /**
     * dependsOnMethods makes this run after closeSolution, keyed by the method name rather than
     * the class name.
     */
    @AfterMethod(alwaysRun = true, dependsOnMethods = ["closeSolution"])
    fun checkProjectLeak() {
        solutionApiFacade.checkProjectLeak(testMethod.name)
    }
}
