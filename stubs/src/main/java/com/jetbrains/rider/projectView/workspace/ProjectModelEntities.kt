// Stand-in for the product frontend's project model entities (host code, not fetched): the solution's
// projects are the project files (*.csproj, *.fsproj, *.vbproj) under its folder; one that is not
// well-formed XML is an unloaded project.
package com.jetbrains.rider.projectView.workspace

import com.intellij.openapi.project.Project
import com.jetbrains.rider.projectView.getSolutionDirectory
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory

class ProjectModelEntity(val name: String, val url: String, val isProject: Boolean, val isLoaded: Boolean, val parent: ProjectModelEntity?) {
  override fun toString() = "ProjectModelEntity($name)"
}

/** The project an entity belongs to (itself for a project). */
fun ProjectModelEntity.containingProjectEntity(): ProjectModelEntity? = generateSequence(this) { it.parent }.firstOrNull { it.isProject }

open class ProjectModelEntityVisitor {
  enum class Result { Continue, Stop }

  open fun visitProject(entity: ProjectModelEntity): Result = Result.Continue
  open fun visitUnloadedProject(entity: ProjectModelEntity): Result = Result.Continue
  /** A project reference whose target file is missing. */
  open fun visitUnresolvedReference(entity: ProjectModelEntity): Result = Result.Continue

  fun visit(project: Project) {
    val folder = getSolutionDirectory(project)
    val files = folder.walkTopDown().filter { it.isFile && it.extension in setOf("csproj", "fsproj", "vbproj") }.sortedBy { it.path }
    for (file in files) {
      val entity = ProjectModelEntity(file.nameWithoutExtension, file.toURI().toString(), true, isWellFormed(file), null)
      if (entity.isLoaded) visitProject(entity) else visitUnloadedProject(entity)
      if (entity.isLoaded) for (reference in projectReferences(file).filter { !it.exists() })
        visitUnresolvedReference(ProjectModelEntity(reference.nameWithoutExtension, reference.toURI().toString(), false, false, entity))
    }
  }

  private fun projectReferences(file: File): List<File> {
    val nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("ProjectReference")
    return (0 until nodes.length).mapNotNull { (nodes.item(it) as org.w3c.dom.Element).getAttribute("Include").takeIf(String::isNotEmpty) }
      .map { File(file.parentFile, it.replace('\\', '/')) }
  }

  private fun isWellFormed(file: File): Boolean =
    runCatching { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file) }.isSuccess
}
