// Stand-in for the protocol model of mobile-platform settings (host code, not fetched).
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.Property
import java.util.concurrent.ConcurrentHashMap

class XamarinSettingsHostModel {
  val androidSdkPath = Property("")
  val androidNdkPath = Property("")
  val javaDevelopmentKitPath = Property("")
}

private val models = ConcurrentHashMap<IProtocol, XamarinSettingsHostModel>()

val IProtocol.xamarinSettingsHostModel: XamarinSettingsHostModel get() = models.computeIfAbsent(this) { XamarinSettingsHostModel() }
