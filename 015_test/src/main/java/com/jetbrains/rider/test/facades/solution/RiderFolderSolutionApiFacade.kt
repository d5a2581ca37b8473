package com.jetbrains.rider.test.facades.solution

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.test.OpenSolutionParams

/**
 * Opens the folder that holds the prepared solution file, rather than the file itself.
 */
class RiderFolderSolutionApiFacade : RiderSolutionApiFacade() {
  override suspend fun openSolutionOrProject(projectToClose: Project?,
                                             solutionOrProjectFile: VirtualFile,
                                             params: OpenSolutionParams): Project? {
    val folder = if (solutionOrProjectFile.isDirectory) solutionOrProjectFile else solutionOrProjectFile.parent!!
    return super.openSolutionOrProject(projectToClose, folder, params)
  }
}
