/*
 * Defines a per-project service, looked up from the project's service container, that checks a
 * concurrent guest limit and disconnects client sessions.
 */
package com.intellij.cwm.plugin.join

import com.intellij.cwm.plugin.common.connection.GuestTerminationReasonsData
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

interface CwmSessionManager {
  companion object {
    /**
     * Resolves whichever implementation the given project registers for this service.
     */
    fun getInstance(project: Project): CwmSessionManager {
      return project.service()
    }
  }

  fun isAtConcurrentGuestLimit(project: Project): Boolean
  fun disconnectClient(session: ClientSession, reason: GuestTerminationReasonsData)
}
