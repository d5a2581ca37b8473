// Stand-in for the IDE platform's client sessions manager (host code, not fetched): the sessions of an
// application.
package com.intellij.openapi.client

import com.intellij.openapi.application.Application
import com.jetbrains.rdclient.client.getFrontendSessions

object ClientSessionsManager {
  @JvmStatic
  fun getAppSessions(application: Application): List<ClientAppSession> = getFrontendSessions(application)
}
