package com.jetbrains.thinclient.projectView

import com.intellij.ide.SelectInTarget
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import javax.swing.tree.TreePath

/** Selects a file in the pane: the node of the host's model with the file's path. */
class ThinClientProjectViewSelectInTarget(private val pane: ThinClientProjectViewPane) : SelectInTarget {
  fun selectIn(project: Project, file: VirtualFile, requestFocus: Boolean): Promise<TreePath?> {
    val id = pane.binding.model.nodes.values.firstOrNull { it.filePath == file.path }?.id
      ?: return Promises.rejectedPromise(NoSuchElementException(file.path))
    return pane.select(id, requestFocus)
  }
}
