// Stand-in for the frontend's markup host (host code, not fetched): the backend-markup contributor of each
// document the backend highlights (registered when the backend binds the document; none on the stand-in
// backend, which does not highlight).
package com.jetbrains.rdclient.daemon.components

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdDaemonModel
import com.jetbrains.rdclient.daemon.FrontendMarkupContributor
import java.util.WeakHashMap

class FrontendMarkupHost(val project: Project) {
  private val contributors = WeakHashMap<Document, FrontendMarkupContributor>()

  fun bind(document: Document): FrontendMarkupContributor = synchronized(contributors) { contributors.getOrPut(document) { FrontendMarkupContributor(document) } }

  fun get(document: Document): FrontendMarkupContributor? = synchronized(contributors) { contributors[document] }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FrontendMarkupHost = project.getService(FrontendMarkupHost::class.java)

    @JvmStatic
    fun getMarkupContributor(project: Project, document: Document): FrontendMarkupContributor? = getInstance(project).get(document)
  }
}

/** The backend daemon of the editor's document; fails when the backend does not highlight it. */
fun getBackendDaemon(editor: Editor): RdDaemonModel =
  FrontendMarkupHost.getMarkupContributor(editor.project!!, editor.document)?.markupAdapter?.daemonModel
    ?: throw IllegalStateException("No backend markup for ${editor.virtualFile?.path}")
