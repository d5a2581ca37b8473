/*
 * Creates a solution from a project template for tests and later opens it along with the
 * template's post-processing data. createSolutionFromTemplate expands the template, records the
 * result in info, then builds the solution on disk and returns its file. openSolutionOrProject
 * reads info to build the open request, so it must only run after createSolutionFromTemplate.
 * Otherwise the lateinit read throws UninitializedPropertyAccessException.
 */
package com.jetbrains.rider.test.facades.solution

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.application
import com.jetbrains.rd.ide.model.RdOpenSolutionAndPostprocess
import com.jetbrains.rd.ide.model.RdSolutionDescription
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.async
import com.jetbrains.rider.model.RdExpandProjectTemplateInfo
import com.jetbrains.rider.projectView.SolutionDescriptionFactory
import com.jetbrains.rider.projectView.SolutionManager
import com.jetbrains.rider.projectView.projectTemplates.utils.ProjectTemplatesExpanderUtils
import com.jetbrains.rider.test.OpenSolutionParams
import com.jetbrains.rider.test.protocol.testProtocolHost
import com.jetbrains.rider.test.scriptingApi.ProjectTemplateLocation
import com.jetbrains.rider.test.scriptingApi.TemplateIdWithVersion
import com.jetbrains.rider.test.scriptingApi.assignDefaultAuthParameter
import com.jetbrains.rider.test.scriptingApi.assignTargetFrameworkParameter
import com.jetbrains.rider.test.scriptingApi.expandProjectTemplate
import com.jetbrains.rider.test.scriptingApi.runBlockingAndPump
import java.io.File
import java.time.Duration

class RiderTemplateSolutionApiFacade : RiderSolutionApiFacade() {
  /**
   * Holds the result of the latest template expansion. openSolutionOrProject reads its files to
   * open, parameters and restore flag.
   */
  lateinit var info: RdExpandProjectTemplateInfo

  // region Main API
  fun createSolutionFromTemplate(
    templateId: TemplateIdWithVersion,
    projectName: String?,
    testWorkDirectory: File,
    sameDirectory: Boolean,
    targetFramework: String? = null,
    parameters: HashMap<String, String> = hashMapOf()
  ): File {
    assignTargetFrameworkParameter(parameters, targetFramework)
    assignDefaultAuthParameter(parameters)

    var solutionName: String?  = null
    var solutionDirectory: File?  = null

    // The callback picks the names and locations. For example, with projectName null, defaultName
    // "App" and work directory /w, the solution goes in /w/App and the project in /w/App/App, or
    // in /w/App when sameDirectory is true. The later !! reads assume the callback has run.
    info = expandProjectTemplate(templateId, parameters, projectCallback = {
        template ->
        val projectNameOrDefault = projectName ?: template.defaultName
        solutionDirectory = testWorkDirectory.resolve(projectNameOrDefault)
        solutionName = projectNameOrDefault

        val projectDir = if (sameDirectory) solutionDirectory!! else File(solutionDirectory!!, projectNameOrDefault)
        ProjectTemplateLocation(projectNameOrDefault, projectDir, solutionDirectory!!)
    })

    // Waits up to 10 seconds while pumping events for the expansion, then casts its result to
    // VirtualFile.
    val vfs = runBlockingAndPump(
      Lifetime.eternal.async {
        ProjectTemplatesExpanderUtils.expandSolution(
          solutionName!!,
          solutionDirectory!!,
          info.projectFiles.map { File(it) },
          emptyList(),
          application.testProtocolHost
        )
      },
      timeout = Duration.ofSeconds(10)
    ) as VirtualFile

    // Converts the virtual file to a java.io.File so callers get a plain path.
    return VfsUtil.virtualToIoFile(vfs)
  }
  // endregion

  // region Implementation
  override suspend fun openSolutionOrProject(projectToClose: Project?, solutionOrProjectFile: VirtualFile, params: OpenSolutionParams): Project? {
    val otherFilesToOpen = info.filesToOpen
    val assignedParameters = info.parameters
    // Describes the already-expanded solution by its path and by its file name without extension.
    val target = SolutionDescriptionFactory.existing(solutionOrProjectFile.path, solutionOrProjectFile.nameWithoutExtension) as RdSolutionDescription

    val expandSolutionInfo = RdOpenSolutionAndPostprocess(otherFilesToOpen, assignedParameters, target, info.restore)
    return SolutionManager.openSolution(null, false, expandSolutionInfo)
  }
  // endregion
}
