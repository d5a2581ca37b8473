// Stand-in for the product frontend's project protocol host shortcut (host code, not fetched).
package com.jetbrains.rider.protocol

import com.intellij.openapi.project.Project

val Project.protocolHost: IProtocolHost get() = getProtocolHost()
