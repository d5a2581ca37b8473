// Stand-in for the frontend's session list (host code, not fetched): the session of each backend.
package com.jetbrains.rdclient.client

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rider.protocol.protocolManager

fun getFrontendSessions(application: Application): List<ClientAppSession> = application.protocolManager.protocolHosts.map { it.session }

/** The frontend's session, null when there is no backend. */
fun getFrontendSessionOrNull(application: Application): ClientAppSession? = getFrontendSessions(application).firstOrNull()
