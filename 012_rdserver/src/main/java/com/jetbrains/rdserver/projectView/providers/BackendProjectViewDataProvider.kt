/*
 * Publishes action data for a backend project view selection by reading the client session and the
 * timestamped selection from the snapshot, resolving its project view nodes, and filling the sink
 * with IDE view, clipboard, delete, selection, navigation, file, PSI and module entries. The copy,
 * cut, paste and delete providers are computed only when the session has file write access, and
 * are set to null otherwise. Most other entries are lazy and re-derive PSI file system items from
 * the same node list through the companion helper, which DataSnapshotDelegator also calls for its
 * selected elements.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.projectView.impl.ProjectRootsUtil
import com.intellij.ide.projectView.impl.moduleContext
import com.intellij.ide.projectView.impl.moduleContexts
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.module.UnloadedModuleDescription
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ui.configuration.actions.ModuleDeleteProvider
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.projectView.BackendIdeView
import javax.swing.JPanel

class BackendProjectViewDataProvider : BackendActionDataProvider {

    override fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot) {
        // Without a session or a selection, nothing is put into the sink.
        val session = snapshot.get(BackendDataKeys.PROJECT_SESSION) ?: return
        val timeStampSelection = snapshot.get(BackendDataKeys.PROJECT_VIEW_SELECTION) ?: return
        // Nodes become null rather than an empty list when no selected node is a ProjectViewNode,
        // so every entry below propagates null.
        val nodes = timeStampSelection.getNodes(session).filterIsInstance<ProjectViewNode<*>>().takeIf { it.isNotEmpty() }
        // Built once per snapshot over the same nodes, so the copy, cut and paste providers act on
        // the PSI items resolved from this selection.
        val copyPasteDelegator = DataSnapshotDelegator(nodes, this, session.project, JPanel())
        sink[LangDataKeys.IDE_VIEW] = BackendIdeView { dataSnapshotPsiItems(nodes, this) }
        sink[PlatformDataKeys.COPY_PROVIDER] =
            withCheckingPermissions(session) { copyPasteDelegator.copyProvider }
        sink[PlatformDataKeys.CUT_PROVIDER] =
            withCheckingPermissions(session) { copyPasteDelegator.cutProvider }
        sink[PlatformDataKeys.PASTE_PROVIDER] =
            withCheckingPermissions(session) { copyPasteDelegator.pasteProvider }
        // The provider is chosen from the resolved items: if any item has a module context, or is
        // a directory that is the content root of an unloaded module, module deletion is used. For
        // example, selecting a module's root directory picks ModuleDeleteProvider, while a plain
        // file picks the backend element provider.
        sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = withCheckingPermissions(session) {
            val psiItems = dataSnapshotPsiItems(nodes, this).orEmpty()
            val hasModules = moduleContexts(session.project, psiItems.toTypedArray()).isNotEmpty() ||
                    getUnloadedModules(session.project, psiItems).isNotEmpty()

            if (hasModules) ModuleDeleteProvider.getInstance()
            else BackendProjectViewDeleteElementProvider
        }

        // Null for zero nodes and for more than one node.
        val singleNode = nodes?.singleOrNull()
        sink[PlatformCoreDataKeys.SELECTED_ITEM] = singleNode
        sink[PlatformCoreDataKeys.SELECTED_ITEMS] = nodes?.toTypedArray()

        sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY) { nodes?.toTypedArray() }

        sink.lazy(PlatformDataKeys.VIRTUAL_FILE_ARRAY) { dataSnapshotPsiItems(nodes, this)?.map { it.virtualFile }?.toTypedArray() }
        // Only the first resolved item's file is used, even for a multi-selection.
        sink.lazy(CommonDataKeys.VIRTUAL_FILE) { dataSnapshotPsiItems(nodes, this)?.firstOrNull()?.virtualFile }
        sink.lazy(LangDataKeys.PSI_ELEMENT_ARRAY) { nodes?.mapNotNull { it.value as? PsiElement }?.toTypedArray() }
        sink.lazy(LangDataKeys.PSI_ELEMENT) { nodes?.firstNotNullOfOrNull { it.value as? PsiElement } }
        // The paste target is the first selected directory. Failing that, it is the first
        // containing directory of a selected file, and it is null if neither exists.
        sink.lazy(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) {
            val psiItems = dataSnapshotPsiItems(nodes, this) ?: return@lazy null
            return@lazy psiItems.filterIsInstance<PsiDirectory>().firstOrNull()
                ?: psiItems.firstNotNullOfOrNull { (it as? PsiFile)?.containingDirectory }
        }
        // A module is reported only when all resolvable items share exactly one module. For
        // example, two files in module A give A, while files in A and B give null.
        sink.lazy(PlatformCoreDataKeys.MODULE) { dataSnapshotPsiItems(nodes, this)?.mapNotNull { ModuleUtilCore.findModuleForPsiElement(it) }?.distinct()?.singleOrNull() }
        sink.lazy(LangDataKeys.MODULE_CONTEXT) { nodes?.singleOrNull()?.let { moduleContext(session.project, it.value) } }
        sink.lazy(LangDataKeys.MODULE_CONTEXT_ARRAY) {
            // A null node list yields an empty context array, not null.
            moduleContexts(session.project, nodes?.mapNotNull { it.value }?.toTypedArray() ?: emptyArray()).toTypedArray()
        }
        sink.lazy(ModuleGroup.ARRAY_DATA_KEY) { nodes?.mapNotNull { it.value as? ModuleGroup }?.toTypedArray() }
    }

    /**
     * The getter runs only when write access is granted, so no provider, and no module lookup for
     * deletion, is computed without it.
     */
    private fun <T> withCheckingPermissions(session: ClientProjectSession, getter: () -> T): T? {
        val permissionManager = ClientPermissionManager.getInstance(session)
        if (!permissionManager.hasFileWriteAccess()) return null
        return getter()
    }

    /**
     * Only directories are checked. Each is matched as a content root of an unloaded module, and
     * roots with no match or no description are dropped.
     */
    private fun getUnloadedModules(
        project: Project,
        psiItems: List<PsiFileSystemItem>,
    ): List<UnloadedModuleDescription> {
        return psiItems.filterIsInstance<PsiDirectory>()
            .mapNotNull { directory ->
                ProjectRootsUtil.findUnloadedModuleByContentRoot(directory.virtualFile, project)
            }
            .mapNotNull { ModuleManager.getInstance(project).getUnloadedModuleDescription(it) }
    }

    internal companion object {
        /**
         * Returns null instead of an empty list when no node resolves, which is why callers use
         * orEmpty or safe calls.
         */
        internal fun dataSnapshotPsiItems(nodes: List<ProjectViewNode<*>>?, provider: BackendProjectViewDataProvider) =
            nodes?.mapNotNull { provider.findPsiFileSystemItem(it) }?.takeIf { it.isNotEmpty() }
    }

    private fun findPsiFileSystemItem(node: AbstractTreeNode<*>): PsiFileSystemItem? {
        (node.value as? PsiFileSystemItem)?.let { return it }
        // A PSI element resolves to its containing file, even when that file is null
        (node.value as? PsiElement)?.let { return it.containingFile }
        // The last fallback looks up the node's virtual file in its project and applies only to
        // project view nodes that have one.
        val projectViewNode = node as? ProjectViewNode<*>
        return projectViewNode?.virtualFile?.let {
            PsiUtilCore.findFileSystemItem(
                projectViewNode.project,
                it
            )
        }
    }

}
