package com.jetbrains.rider.test.facades.solution

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.projectView.SolutionManager
import com.jetbrains.rider.test.OpenSolutionParams

/**
 * Opens a prepared solution file through the host's solution manager, in a new frame when the
 * parameters ask for one.
 */
open class RiderSolutionApiFacade : BaseSolutionApiFacade() {
  override suspend fun openSolutionOrProject(projectToClose: Project?,
                                             solutionOrProjectFile: VirtualFile,
                                             params: OpenSolutionParams): Project? =
    SolutionManager.openExistingSolution(projectToClose, params.forceOpenInNewFrame, solutionOrProjectFile)
}
