// The protocol's unattended-host control model, on the stand-in protocol framework: the host end answers whether the
// licence is valid and whether a plug-in is enabled; the client hands it the licensing facade as JSON.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.Property
import java.util.concurrent.ConcurrentHashMap

class CodeWithMeUnattendedHostControlModel {
  val isLicenseValid = RdCall<Unit, Boolean>()
  val licensingFacadeJson = Property<String?>(null)
  val isPluginEnabled = RdCall<String, Boolean>()
}

private val unattendedHostControlModels = ConcurrentHashMap<IProtocol, CodeWithMeUnattendedHostControlModel>()

val IProtocol.codeWithMeUnattendedHostControlModel: CodeWithMeUnattendedHostControlModel
  get() = unattendedHostControlModels.computeIfAbsent(this) { CodeWithMeUnattendedHostControlModel() }
