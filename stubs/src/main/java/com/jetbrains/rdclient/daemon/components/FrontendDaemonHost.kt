// Stand-in for the frontend's daemon host (host code, not fetched): the frontend daemon of each document,
// and restarts asked for.
package com.jetbrains.rdclient.daemon.components

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.daemon.DaemonKind
import com.jetbrains.rdclient.daemon.FrontendDaemonModel
import java.util.WeakHashMap

class FrontendDaemonHost(val project: Project) {
  private val models = WeakHashMap<Document, FrontendDaemonModel>()
  val restarts = java.util.concurrent.CopyOnWriteArrayList<Pair<DaemonKind, String>>()

  fun restart(kind: DaemonKind, reason: String) {
    restarts += kind to reason
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FrontendDaemonHost = project.getService(FrontendDaemonHost::class.java)

    @JvmStatic
    fun getFrontendDaemonModel(project: Project, document: Document): FrontendDaemonModel? =
      getInstance(project).let { host -> synchronized(host.models) { host.models[document] } }

    @JvmStatic
    fun bindFrontendDaemonModel(project: Project, document: Document): FrontendDaemonModel =
      getInstance(project).let { host -> synchronized(host.models) { host.models.getOrPut(document) { FrontendDaemonModel() } } }
  }
}
