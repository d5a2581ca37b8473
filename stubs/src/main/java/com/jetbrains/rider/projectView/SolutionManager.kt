// Stand-in for the product frontend's solution manager (host code, not fetched): opens a solution file (or
// a folder) as a project bound to the backend's protocol host. The stand-in backend answers on the
// protocol: it loads the solution (solution, NuGet and backed-solution flags true) and unloads it when
// the project closes.
package com.jetbrains.rider.projectView

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.application
import com.jetbrains.rd.ide.model.solutionModel
import com.jetbrains.rider.protocol.ProjectProtocolHost
import com.jetbrains.rider.protocol.protocolManager
import java.io.File

object SolutionManager {
  /** Solution file (or folder) of each open project. */
  private val solutionFiles = java.util.concurrent.ConcurrentHashMap<Project, File>()

  suspend fun openExistingSolution(projectToClose: Project?, forceOpenInNewFrame: Boolean, solutionFile: VirtualFile): Project? {
    projectToClose?.let { ProjectManagerEx.getInstanceEx().closeAndDispose(it) }
    val file = solutionFile.ioFile.absoluteFile
    val folder = if (file.isDirectory) file else file.parentFile
    val host = application.protocolManager.protocolHosts.single()
    val project = ProjectManagerEx.getInstanceEx().openProject(file.nameWithoutExtension, folder.path)
    project.registerService(ProjectProtocolHost::class.java, ProjectProtocolHost(host))
    solutionFiles[project] = file
    val solution = project.solution
    host.protocol.scheduler.queue {
      host.protocol.solutionModel.hasBackedSolution.value = true
      solution.nuGetHost.isLoaded.value = true
      solution.projectModelTasks.solutionReloads.value = solution.projectModelTasks.solutionReloads.value + 1
      solution.isLoaded.value = true
    }
    ProjectManagerEx.getInstanceEx().closeListeners.add { closed ->
      if (closed == project) {
        solutionFiles.remove(project)
        host.protocol.scheduler.queue { host.protocol.solutionModel.hasBackedSolution.value = false }
      }
    }
    return project
  }

  fun solutionFile(project: Project): File? = solutionFiles[project]

  /** Opens the solution a template expansion made, then the files the template names in editor tabs. */
  suspend fun openSolution(projectToClose: Project?, forceOpenInNewFrame: Boolean, strategy: com.jetbrains.rd.ide.model.RdOpenSolutionAndPostprocess): Project {
    val fs = com.intellij.openapi.vfs.LocalFileSystem.getInstance()
    val project = openExistingSolution(projectToClose, forceOpenInNewFrame, fs.findFileByIoFile(File(strategy.target.solutionFilePath))!!)!!
    strategy.filesToOpen.forEach { path -> fs.findFileByIoFile(File(path))?.let { com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).openFile(it, false) } }
    return project
  }
}

/** The folder of the project's solution. */
fun getSolutionDirectory(project: Project): File =
  SolutionManager.solutionFile(project)?.let { if (it.isDirectory) it else it.parentFile } ?: File(project.basePath!!)

/** The folder of the project's solution. */
val Project.solutionDirectory: File @JvmName("solutionDirectoryOf") get() = getSolutionDirectory(this)
