// Stand-in for the IDE's per-client project session (host code, not fetched): holds the project.
package com.intellij.openapi.client

import com.intellij.openapi.project.Project

open class ClientProjectSession(val project: Project, val clientId: com.intellij.codeWithMe.ClientId = com.intellij.codeWithMe.ClientId.localId) {
  internal var ownerAppSession: ClientAppSession? = null

  /** The application session this project session belongs to (a local one when made on its own). */
  open val appSession: ClientAppSession
    get() = ownerAppSession ?: ClientAppSession(clientId.value, com.jetbrains.rd.framework.Protocol(clientId.value), clientId).also { ownerAppSession = it }

  /** A controller session drives the IDE as its owner does (the local one). */
  val isController: Boolean get() = appSession.isController
}
