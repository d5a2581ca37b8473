/*
 * Prepares a solution in place, from files already in the target directory, with no fetching. It
 * locates the solution file, runs the same preprocessing hooks as the base class and returns the
 * result. Unlike the base class, it does not record the active directory or check for a leftover
 * copy.
 */
package com.jetbrains.rider.test.facades.solution

import com.jetbrains.rider.test.OpenSolutionParams
import com.jetbrains.rider.test.suplementary.ITestSolution
import com.jetbrains.rider.test.suplementary.RiderTestUtils

import java.io.File

/**
 * Uses a solution that already exists in the target directory instead of copying it there first.
 */
class RiderExistingSolutionApiFacade : RiderSolutionApiFacade() {
  override fun prepareSolution(solution: ITestSolution,
                               params: OpenSolutionParams,
                               targetDirectory: File,
                               sourceDirectory: File): File {
    // The directory is expected to exist under the target already, named after the solution.
    val activeSolutionDirectory = targetDirectory.resolve(solution.name)
    val effectiveSolutionName = params.overrideSolutionName ?: solution.slnName
    val solutionFile = RiderTestUtils.findSolutionFile(activeSolutionDirectory, effectiveSolutionName)

    params.preprocessTempDirectory?.invoke(activeSolutionDirectory)

    return if (params.preprocessSolutionFile != null) params.preprocessSolutionFile?.invoke(solutionFile)!! else solutionFile
  }
}
