// The protocol's plug-in sync model, on the stand-in protocol framework: the client asks the backend to install
// or uninstall a plug-in by id; the backend answers whether it did, keeping the set of plug-ins it has.
package com.jetbrains.codeWithMe.model

import java.util.concurrent.CopyOnWriteArraySet

class PluginSyncModel {
  val backendPlugins = CopyOnWriteArraySet<String>()
  val installOnBackend = com.jetbrains.rd.framework.RdCall<String, Boolean> { backendPlugins.add(it) }
  val uninstallOnBackend = com.jetbrains.rd.framework.RdCall<String, Boolean> { backendPlugins.remove(it) }
}
