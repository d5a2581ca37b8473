// Written from its caller (BackendProjectViewDataProvider): the project-view nodes a client had selected when it
// started an action; a session sees the ones of its project.
package com.jetbrains.rdserver.actions.timestamps

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.client.ClientProjectSession

class BackendProjectViewSelection(private val nodes: List<AbstractTreeNode<*>>) {
  fun getNodes(session: ClientProjectSession): List<AbstractTreeNode<*>> = nodes.filter { it.project == null || it.project == session.project }
}
