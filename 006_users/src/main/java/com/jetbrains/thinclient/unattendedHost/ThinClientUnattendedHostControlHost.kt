/*
 * Reaches the unattended host through two nullable properties. session gives a ControlSession,
 * whose model's session gives the RemoteSession; null at either step means there is none.
 */
package com.jetbrains.thinclient.unattendedHost

import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

/** The guest's control connection to an unattended host, when there is one. */
class ThinClientUnattendedHostControlHost {
  class RemoteSession(val id: String) {
    /**
     * Fired with a user's id to ask that the user be removed from the session.
     */
    val kick = Signal<RdUserId>()
  }

  class ControlModel {
    val session = Property<RemoteSession?>(null)
  }

  class ControlSession(val model: ControlModel)

  val session = Property<ControlSession?>(null)

  companion object {
    fun getInstance(): ThinClientUnattendedHostControlHost = service()
  }
}
