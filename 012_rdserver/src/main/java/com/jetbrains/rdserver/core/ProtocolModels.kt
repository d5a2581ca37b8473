package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.ide.model.ProjectModel
import java.util.concurrent.ConcurrentHashMap

private val protocolModels = ConcurrentHashMap<ClientProjectSession, ProjectModel>()

/** The protocol model that the client of this session shares with the host for its project. */
val ClientProjectSession.protocolModel: ProjectModel get() = protocolModels.computeIfAbsent(this) { ProjectModel() }

/** The protocol the client of this project session talks over. */
val ClientProjectSession.protocol: com.jetbrains.rd.framework.IProtocol get() = appSession.protocol

/** The same model, as some callers reach it. */
@JvmName("protocolModelOf")
fun getProtocolModel(session: ClientProjectSession): ProjectModel = session.protocolModel
