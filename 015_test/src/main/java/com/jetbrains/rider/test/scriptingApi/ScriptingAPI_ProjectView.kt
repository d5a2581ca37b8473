package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.MapDataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rider.projectView.getSolutionDirectory
import com.jetbrains.rider.projectView.views.solutionExplorer.nodes.SolutionExplorerModelNode
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelEntityVisitor
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.protocol.getProtocolHost
import java.io.File
import java.net.URI
import kotlin.test.fail

// The solution explorer as the scripting API sees it: nodes named by their path from the solution node.

/** Lets the solution explorer show the loaded solution: the project model is ready and the queues flushed. */
fun prepareProjectView(project: Project) {
  waitForProjectModelReady(project)
  flushQueues(project.getProtocolHost())
}

/**
 * The data context of the solution explorer node at [path]: the solution node first, then a project of the
 * solution (by name) or a folder or file under the node before. It holds the project and the node's file.
 */
fun createDataContextFor(project: Project, path: Array<String>): DataContext {
  require(path.isNotEmpty()) { "empty solution explorer path" }
  val projects = ArrayList<ProjectModelEntity>()
  object : ProjectModelEntityVisitor() {
    override fun visitProject(entity: ProjectModelEntity): Result { projects += entity; return Result.Continue }
  }.visit(project)
  var node: File = getSolutionDirectory(project)
  for (name in path.drop(1)) {
    val projectEntity = projects.firstOrNull { it.name == name && node == getSolutionDirectory(project) }
    node = projectEntity?.let { File(URI(it.url)).parentFile } ?: File(node, name).takeIf { it.exists() }
      ?: fail("No node '$name' under ${node.path} (solution explorer path ${path.joinToString("->")})")
  }
  frameworkLogger.info("Solution explorer node ${path.joinToString("->")}: $node")
  val file = LocalFileSystem.getInstance().findFileByIoFile(node)
  return MapDataContext(mapOf(CommonDataKeys.PROJECT.name to project, CommonDataKeys.VIRTUAL_FILE.name to file))
}

/** The solution explorer node at [path] (found as [createDataContextFor] finds it); it shows the project entity whose folder it is. */
fun findReq(path: Array<String>, project: Project): SolutionExplorerModelNode {
  val folder = CommonDataKeys.VIRTUAL_FILE.getData(createDataContextFor(project, path))?.ioFile
  var found: ProjectModelEntity? = null
  object : ProjectModelEntityVisitor() {
    override fun visitProject(entity: ProjectModelEntity): Result {
      if (File(URI(entity.url)).parentFile == folder) found = entity
      return Result.Continue
    }
  }.visit(project)
  return SolutionExplorerModelNode(project, found)
}
