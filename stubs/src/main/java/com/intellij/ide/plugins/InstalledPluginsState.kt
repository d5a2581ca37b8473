// Stand-in for the IDE platform's record of plugins installed in this run (host code, not fetched): they take
// effect after a restart, until which they are only remembered here.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId
import java.util.concurrent.CopyOnWriteArraySet

class InstalledPluginsState private constructor() {
  private val installed = CopyOnWriteArraySet<PluginId>()

  fun onPluginInstall(id: PluginId) { installed += id }

  fun wasInstalled(id: PluginId): Boolean = id in installed

  companion object {
    private val instance = InstalledPluginsState()

    @JvmStatic
    fun getInstance(): InstalledPluginsState = instance
  }
}
