// Stand-in for the IDE platform's PluginManagerCore (host code): "running from sources" is given
// as the system property idea.running.from.sources.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId

object PluginManagerCore {
  /** The plugins the host loaded: those named in the system property idea.loaded.plugins (id[:disabled],...). */
  @JvmStatic fun getLoadedPlugins(): List<IdeaPluginDescriptor> =
    System.getProperty("idea.loaded.plugins").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.map {
      IdeaPluginDescriptor(PluginId(it.substringBefore(':')), !it.endsWith(":disabled"))
    }

  /** Whether the plugin is loaded (enabled or not). */
  @JvmStatic fun isPluginInstalled(id: PluginId): Boolean = getLoadedPlugins().any { it.pluginId == id }

  @JvmStatic fun isRunningFromSources(): Boolean = java.lang.Boolean.getBoolean("idea.running.from.sources")
}
