// Stand-in for the IDE platform's `sessions(kind)` helper (host code, not fetched): the application's client
// sessions of one kind.
package com.intellij.openapi.client

import com.intellij.openapi.application.Application

fun Application.sessions(kind: ClientKind): List<ClientAppSession> =
  ClientSessionsManager.getAppSessions(this).filter { it.kind == kind }
