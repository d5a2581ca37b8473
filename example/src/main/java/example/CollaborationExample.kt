package example

import com.intellij.cwm.jitsi.JitsiUrlProviderImpl
import com.jetbrains.thinclient.settings.ThinClientSettings

/** The call-URL provider that 005's plugin.xml registers, reading the settings service. */
fun runCollaboration(args: List<String>) {
  val provider = JitsiUrlProviderImpl()
  println("call url before: ${provider.getJitsiUrl()}")
  ThinClientSettings.getInstance().setJitsiUrl(args.getOrNull(1))
  println("call url after setting: ${provider.getJitsiUrl()}")
}
