// Stand-in for the product's project template expansion (host code, not fetched). The stand-in backend's
// installed templates are the folders under the system property rider.project.templates that hold a
// template.properties (id, version, defaultName, sourceName, sdk, open, restore); the other files of the
// folder are the template. Expanding writes them into the project folder (a template with several projects
// into the solution folder), the template's sourceName in file names and texts replaced by the project name
// and each $parameter$ by its value. A solution file lists the projects expanded.
package com.jetbrains.rider.projectView.projectTemplates.utils

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.model.RdExpandProjectTemplateInfo
import com.jetbrains.rider.model.RdExpandProjectTemplateResult
import com.jetbrains.rider.model.RdProjectTemplate
import com.jetbrains.rider.model.RdProjectTemplateSession
import com.jetbrains.rider.protocol.IProtocolHostWithBackend
import java.io.File
import java.util.Properties
import java.util.UUID

object ProjectTemplatesExpanderUtils {
  private fun properties(template: RdProjectTemplate) = Properties().apply { template.location.resolve("template.properties").reader().use(::load) }

  /** The backend's templates, as the new-project dialog gets them. */
  fun startSession(): RdProjectTemplateSession {
    val root = System.getProperty("rider.project.templates")?.let(::File)
    val folders = root?.listFiles { f -> f.resolve("template.properties").isFile }?.sortedBy { it.name }.orEmpty()
    return RdProjectTemplateSession(folders.map { folder ->
      val p = Properties().apply { folder.resolve("template.properties").reader().use(::load) }
      RdProjectTemplate(p.getProperty("id", folder.name), p.getProperty("version"), p.getProperty("defaultName", folder.name), p.getProperty("sdk"), folder)
    })
  }

  suspend fun expandProjectTemplate(session: RdProjectTemplateSession, project: Project?, templateId: String, sdk: String?,
                                    projectName: String, projectDirectory: File, solutionDirectory: File,
                                    parameters: Map<String, String>, multipleProjects: Boolean): RdExpandProjectTemplateResult {
    val template = session.templates.firstOrNull { it.id == templateId && it.sdk == sdk }
      ?: return RdExpandProjectTemplateResult(null, "No template '$templateId' for SDK $sdk")
    val props = properties(template)
    val sourceName = props.getProperty("sourceName", template.defaultName)
    val target = if (multipleProjects) solutionDirectory else projectDirectory
    if (target.exists() && target.list()!!.isNotEmpty() && target != solutionDirectory)
      return RdExpandProjectTemplateResult(null, "Destination '$target' is not empty")
    fun substitute(text: String) = parameters.entries.fold(text.replace(sourceName, projectName)) { t, (k, v) -> t.replace("\$$k\$", v) }
    val written = ArrayList<File>()
    template.location.walkTopDown().filter { it.isFile && it.name != "template.properties" }.forEach { source ->
      val file = target.resolve(substitute(source.relativeTo(template.location).path))
      file.parentFile.mkdirs()
      file.writeText(substitute(source.readText()))
      written += file
    }
    val open = props.getProperty("open", "").split(',').filter { it.isNotBlank() }.map { target.resolve(substitute(it.trim())).path }
    val info = RdExpandProjectTemplateInfo(written.filter { it.name.endsWith("proj") }.map { it.path }, open,
                                           parameters + ("name" to projectName), props.getProperty("restore", "true").toBoolean())
    return RdExpandProjectTemplateResult(info, null)
  }

  /** Writes [solutionName].sln in [solutionDirectory] listing [projectFiles] (and [solutionFolders]). */
  suspend fun expandSolution(solutionName: String, solutionDirectory: File, projectFiles: List<File>, solutionFolders: List<File>,
                             host: IProtocolHostWithBackend): VirtualFile {
    val sln = solutionDirectory.resolve("$solutionName.sln")
    val typeGuid = "{FAE04EC0-301F-11D3-BF4B-00C04F79EFBC}"
    sln.writeText(buildString {
      append("Microsoft Visual Studio Solution File, Format Version 12.00\n")
      for (folder in solutionFolders) append("Project(\"{2150E333-8FDC-42A3-9474-1A3956D46DE8}\") = \"${folder.name}\", \"${folder.name}\", \"{${UUID.randomUUID().toString().uppercase()}}\"\nEndProject\n")
      for (file in projectFiles) {
        val path = file.relativeTo(solutionDirectory).path.replace('/', '\\')
        append("Project(\"$typeGuid\") = \"${file.nameWithoutExtension}\", \"$path\", \"{${UUID.randomUUID().toString().uppercase()}}\"\nEndProject\n")
      }
    })
    return LocalFileSystem.getInstance().findFileByIoFile(sln)!!
  }
}

/** Whether the template's files hold more than one project. */
fun RdProjectTemplate.hasMultipleProjects(): Boolean = location.walkTopDown().count { it.isFile && it.name.endsWith("proj") } > 1
