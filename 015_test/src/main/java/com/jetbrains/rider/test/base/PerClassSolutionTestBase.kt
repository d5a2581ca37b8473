/*
 * Opens one solution per test class. Before the class runs, it reads the class's @Solution
 * annotation and builds OpenSolutionParams with a BOM for new files and an optional name override
 * from slnName. Subclasses can adjust these through modifyOpenSolutionParams, and the solution is
 * then opened through the lazily created solution facade. Before each method it asserts that the
 * method's solution name equals the class's. After the class it closes the solution, and only then
 * checks for a project leak.
 */
package com.jetbrains.rider.test.base

import com.jetbrains.rider.test.OpenSolutionParams
import com.jetbrains.rider.test.facades.TestApiScopes
import com.jetbrains.rider.test.facades.build.RiderBuildApiFacade
import com.jetbrains.rider.test.facades.solution.RiderSolutionApiFacade
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import org.testng.Assert
import org.testng.annotations.AfterClass
import org.testng.annotations.BeforeClass
import org.testng.annotations.BeforeMethod

@Suppress("MemberVisibilityCanBePrivate")
abstract class PerClassSolutionTestBase : PerClassSettingsTestBase(),
    TestApiScopes.Solution,
    TestApiScopes.Build {
    /**
     * The facade is created on first use, and the build facade below wraps this same instance.
     */
    override val solutionApiFacade: SolutionApiFacade by lazy { RiderSolutionApiFacade() }
    override val buildApiFacade: RiderBuildApiFacade by lazy { RiderBuildApiFacade(solutionApiFacade) }

    open fun modifyOpenSolutionParams(params: OpenSolutionParams) {}

    @BeforeClass(alwaysRun = true)
    fun setUpClassSolution() {
        // A class without the annotation fails setup with IllegalStateException before anything is
        // opened.
        val solution = testClass.solution ?: throw IllegalStateException(
            "Solution is not set, use @Solution(\"xxx\") annotation for class"
        )

        val openSolutionParams = OpenSolutionParams {
            addBomForNewFiles = true
            val slnName = solution.slnName
            // An empty slnName leaves overrideSolutionName at its default.
            if (slnName.isNotEmpty()) {
                overrideSolutionName = slnName
            }
        }
        // This runs after the defaults above are set, so a subclass can override any of them.
        modifyOpenSolutionParams(openSolutionParams)

        solutionApiFacade.prepareAndOpenSolution(
            solution.name,
            openSolutionParams,
            testWorkDirectory,
            solutionSourceRootDirectory
        )
    }

    @BeforeMethod(alwaysRun = true)
    fun assertNoSolutionOnMethod() {
        // Equal names pass, including both being null, while a method annotation naming a
        // different solution fails the test.
        val methodSolutionName = testMethod.solution?.name
        val classSolutionName = testClass.solution?.name
        Assert.assertEquals(
            methodSolutionName,
            classSolutionName,
            "Can't override class @Solution with method @Solution in PerClassSolutionTestBase"
        )
    }

    @AfterClass(alwaysRun = true)
    override fun closeSolution() {
        solutionApiFacade.closeSolution()
    }

    /**
     * dependsOnMethods orders this after closeSolution, so the leak check sees the solution
     * already closed.
     */
    @AfterClass(alwaysRun = true, dependsOnMethods = ["closeSolution"])
    fun checkProjectLeak() {
        solutionApiFacade.checkProjectLeak(testClass.name)
    }
}
