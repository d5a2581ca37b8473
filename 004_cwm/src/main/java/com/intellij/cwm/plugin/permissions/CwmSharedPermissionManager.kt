package com.intellij.cwm.plugin.permissions

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/** What a guest may do in the shared project. */
data class ClientPermissionModel(val canEdit: Boolean, val canRunTerminal: Boolean, val canRunConfigurations: Boolean)

/** The permissions of each guest of the project, read-only until the host grants more. */
class CwmSharedPermissionManager {
  private val models = ConcurrentHashMap<ClientProjectSession, ClientPermissionModel>()

  fun getClientPermissionModel(session: ClientProjectSession): ClientPermissionModel =
    models.computeIfAbsent(session) { ClientPermissionModel(canEdit = false, canRunTerminal = false, canRunConfigurations = false) }

  fun setClientPermissionModel(session: ClientProjectSession, model: ClientPermissionModel) {
    models[session] = model
  }

  companion object {
    fun getInstance(project: Project): CwmSharedPermissionManager = project.getService(CwmSharedPermissionManager::class.java)
  }
}

/** The permissions as usage statistics record them. */
fun ClientPermissionModel.toStatisticsData(): Map<String, Boolean> =
  mapOf("edit" to canEdit, "terminal" to canRunTerminal, "run" to canRunConfigurations)
