// Stand-in for the product frontend's protocol manager (host code, not fetched): the application service
// that holds the protocol hosts. The backend switch is the system property rider.backend.disabled.
package com.jetbrains.rider.protocol

import com.intellij.openapi.application.Application
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.ViewableSet

class ProtocolManager {
  val protocolHosts = ViewableSet<IProtocolHostWithBackend>()

  companion object {
    @JvmStatic
    fun isResharperBackendDisabled(): Boolean = System.getProperty("rider.backend.disabled") == "true"

    /** One backend process serves all hosts. */
    @JvmStatic
    var onlyOneProcess: Boolean = System.getProperty("rider.backend.onlyOneProcess", "true") == "true"
  }
}

val Application.protocolManager: ProtocolManager get() = service<ProtocolManager>()

@JvmName("getProtocolManagerOf")
fun Application.getProtocolManager(): ProtocolManager = protocolManager

/** The host that serves [this] project: the project's own when one was bound, else the only one. */
fun Project?.getProtocolHost(): IProtocolHost =
  this?.getServiceIfCreated(ProjectProtocolHost::class.java)?.host
    ?: com.intellij.util.application.protocolManager.protocolHosts.single()

@JvmName("getProtocolHostOf")
fun getProtocolHost(project: Project?): IProtocolHost = project.getProtocolHost()

val Project.protocol: IProtocol get() = getProtocolHost().protocol

/** Binds a project to the host that opened it. */
class ProjectProtocolHost(val host: IProtocolHost)

@JvmName("protocolOf")
fun Project.getProtocol(): IProtocol = protocol
