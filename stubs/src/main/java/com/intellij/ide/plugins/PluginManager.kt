// Stand-in for the IDE platform's plug-in manager (host code, not fetched): the plug-ins the host loaded.
package com.intellij.ide.plugins

object PluginManager {
  @JvmStatic fun getPlugins(): List<IdeaPluginDescriptor> = PluginManagerCore.getLoadedPlugins()
}
