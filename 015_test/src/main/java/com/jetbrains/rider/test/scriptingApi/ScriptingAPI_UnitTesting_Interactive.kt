/*
 * Builds the solution, calls checkThatBuildArtifactsExist, then runs all solution tests through a
 * unit-test facade and logs its elements, closing the facade whether or not the run succeeds.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rider.test.facades.build.RiderBuildApiFacade
import com.jetbrains.rider.test.facades.solution.RiderSolutionApiFacade
import com.jetbrains.rider.test.framework.frameworkLogger

import java.time.Duration

suspend fun runAllUnitTestsInSolutionSuspending(project: Project, runTestsTimeout: Duration = Duration.ofMinutes(10), sessionInitTimeout: Duration = Duration.ofSeconds(20)) {
  // require throws IllegalArgumentException unless the application runs in unit-test mode, before
  // any build starts.
  require(application.isUnitTestMode)

  application.assertIsDispatchThread()

  frameworkLogger.info("Prepared to start solution build with ReSharper build.")

  RiderSolutionApiFacade()
    .also { it.project = project }
    .let { RiderBuildApiFacade(it) }
    .buildSolutionSuspending()

  checkThatBuildArtifactsExist(project)

  val ut = createUtFacade(project, false)
  try {
    ut.runAllTestsInSolutionSuspending(runTestsTimeout, sessionInitTimeout)
    ut.logAllElements()
  }
  finally {
    // Runs even when the test run throws, so the facade is closed on failure too.
    ut.close()
  }
}
