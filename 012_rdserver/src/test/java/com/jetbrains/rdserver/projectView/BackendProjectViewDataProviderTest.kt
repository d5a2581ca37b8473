package com.jetbrains.rdserver.projectView

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.MapDataSink
import com.intellij.openapi.actionSystem.MapDataSnapshot
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.projectView.providers.BackendProjectViewDataProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class BackendProjectViewDataProviderTest {
  class FileNode(project: Project, item: PsiFileSystemItem) : ProjectViewNode<PsiFileSystemItem>(project, item)
  class GroupNode(project: Project, group: ModuleGroup) : ProjectViewNode<ModuleGroup>(project, group)

  private fun snapshot(project: Project, kind: ClientKind, file: File) =
    snapshot(project, kind, FileNode(project, PsiUtilCore.findFileSystemItem(project, VirtualFile(file))!!))

  private fun snapshot(project: Project, kind: ClientKind, node: ProjectViewNode<*>): MapDataSink {
    val app = ClientAppSession("c-$kind", Protocol("c"), ClientId("c-$kind"), kind)
    val session = object : ClientProjectSession(project, app.clientId) { override val appSession = app }
    val given = mapOf<DataKey<*>, Any>(BackendDataKeys.PROJECT_SESSION to session, BackendDataKeys.PROJECT_VIEW_SELECTION to BackendProjectViewSelection(listOf(node)))
    return MapDataSink().also { BackendProjectViewDataProvider().dataSnapshot(it, MapDataSnapshot(given)) }
  }

  @Test
  fun `a selected file gives its file, module and folder, and a guest gets no file providers`(@TempDir dir: File) {
    val src = File(dir, "src").apply { mkdirs() }
    val file = File(src, "A.kt").apply { writeText("class A") }
    val project = Project("p", dir.path)
    ModuleManager.getInstance(project).modules += Module("app", "$dir/app.iml", listOf(VirtualFile(dir)))
    val data = snapshot(project, ClientKind.REMOTE, file)
    assertEquals(file.absolutePath.replace('\\', '/'), data[CommonDataKeys.VIRTUAL_FILE]?.path)
    assertEquals("app", data[PlatformCoreDataKeys.MODULE]?.name)
    assertEquals("src", data[LangDataKeys.IDE_VIEW]?.getDirectories()?.single()?.name)
    assertEquals("src", (data[LangDataKeys.PASTE_TARGET_PSI_ELEMENT] as PsiFileSystemItem).name)
    assertNotNull(data[PlatformDataKeys.DELETE_ELEMENT_PROVIDER])
    assertNull(snapshot(project, ClientKind.GUEST, file)[PlatformDataKeys.COPY_PROVIDER])
  }

  @Test
  fun `a selected module folder gives its module context, a selected module group gives that group`(@TempDir dir: File) {
    val project = Project("p", dir.path)
    ModuleManager.getInstance(project).modules += Module("app", "$dir/app.iml", listOf(VirtualFile(dir)))
    ModuleManager.getInstance(project).modules += Module("lib", "$dir/lib.iml", emptyList())
    assertEquals("app", snapshot(project, ClientKind.REMOTE, dir)[LangDataKeys.MODULE_CONTEXT]?.name)
    val group = ModuleGroup(listOf("tools"))
    assertEquals(listOf(group), snapshot(project, ClientKind.REMOTE, GroupNode(project, group))[ModuleGroup.ARRAY_DATA_KEY]?.toList())
  }
}
