/*
 * Adapts the platform copy/paste delegator to a fixed list of project view nodes, so its selected
 * elements are the PSI items resolved from that list.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.CopyPasteDelegator
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileSystemItem
import javax.swing.JPanel

class DataSnapshotDelegator(
    private val nodes: List<ProjectViewNode<*>>?,
    private val causeHolder: BackendProjectViewDataProvider,
    project: Project,
    panel: JPanel
) : CopyPasteDelegator(project, panel) {
    /**
     * An empty array stands in for the helper's null when no node resolves to a file system item.
     */
    override fun getSelectedElements(dataContext: DataContext): Array<PsiFileSystemItem> {
        return BackendProjectViewDataProvider.dataSnapshotPsiItems(nodes, causeHolder)?.toTypedArray() ?: emptyArray()
    }
}
