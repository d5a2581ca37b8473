/*
 * Defines the contract test helpers use to prepare, open, wait for and close a solution and to
 * inspect the active one. prepareAndOpenSolution is the one default method. It chains
 * prepareSolution into openSolution.
 */
package com.jetbrains.rider.test.facades.solution

import com.intellij.openapi.project.Project
import com.jetbrains.rider.test.OpenSolutionParams
import java.io.File

interface SolutionApiFacade {
  var project: Project

  fun prepareSolution(solutionName: String,
                      params: OpenSolutionParams,
                      targetDirectory: File,
                      sourceDirectory: File): File

  fun openSolution(solutionFile: File, params: OpenSolutionParams): Project

  fun prepareAndOpenSolution(
    solutionName: String,
    params: OpenSolutionParams,
    targetDirectory: File,
    sourceDirectory: File
  ): Project {
    // The file prepareSolution returns is the one opened, so opening depends on preparation
    // finishing first.
    val solutionFile = prepareSolution(solutionName, params, targetDirectory, sourceDirectory)
    return openSolution(solutionFile, params)
  }

  fun waitForSolution(params: OpenSolutionParams)
  fun closeSolution()

  val activeSolutionDirectory: File
  
  /**
   * customDumpName defaults to null.
   */
  fun checkProjectLeak(customDumpName: String? = null)

  val activeSolution: String
  val hasProject: Boolean
}
