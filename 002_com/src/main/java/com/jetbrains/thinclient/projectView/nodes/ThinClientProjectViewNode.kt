package com.jetbrains.thinclient.projectView.nodes

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.codeWithMe.model.ProjectViewNodeModel
import com.jetbrains.codeWithMe.model.ProjectViewPaneModel

/** A node of a host's project-view pane shown on this client: the host's id, name and file (where this client has it). */
class ThinClientProjectViewNode(project: Project, val paneModel: ProjectViewPaneModel, val descriptor: ProjectViewNodeModel?) :
  AbstractTreeNode<ProjectViewNodeModel>(project, descriptor) {
  val id: Int? get() = descriptor?.id
  val name: String get() = descriptor?.name ?: ""
  val virtualFile: VirtualFile? get() = descriptor?.filePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }

  override fun toString() = name
}
