// Stand-in for the frontend's per-backend logger models (host code, not fetched): one per protocol host;
// the test log folder property tells the backend where to put its logs.
package com.jetbrains.rdclient.diagnostics

import com.intellij.util.application
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.protocol.protocolManager
import java.util.concurrent.ConcurrentHashMap

class LoggerModel {
  val testLogDir = Property("")
}

private val models = ConcurrentHashMap<IProtocol, LoggerModel>()

fun allLoggerModels(): List<LoggerModel> = application.protocolManager.protocolHosts.map { models.computeIfAbsent(it.protocol) { LoggerModel() } }
