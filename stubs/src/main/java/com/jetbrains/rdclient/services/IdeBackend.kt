// Stand-in for the frontend's backend of a project (host code, not fetched): the protocol it talks over.
package com.jetbrains.rdclient.services

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.services.RiderDefaultBackend

open class IdeBackend(val project: Project) {
  val protocol: IProtocol get() = project.getProtocolHost().protocol

  companion object {
    @JvmStatic
    fun getInstance(project: Project): IdeBackend = project.getService(RiderDefaultBackend::class.java)
  }
}
