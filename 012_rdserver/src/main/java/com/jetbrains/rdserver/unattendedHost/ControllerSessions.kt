package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager

/** The remote client that controls this host, if one is connected. */
fun getControllerSessionOrNull(application: Application): ClientAppSession? =
  ClientSessionsManager.getAppSessions(application).firstOrNull { it.kind == ClientKind.REMOTE && it.isController }

/** The remote client that controls this host; fails when none is connected. */
fun getControllerSession(application: Application): ClientAppSession =
  getControllerSessionOrNull(application) ?: error("no controlling client is connected")
