/*
 * Checks that each bundled plugin directory containing lib/<dirName>.jar matches an enabled loaded
 * plugin, and throws on the first one that does not; a missing bundled folder skips the check.
 */
package com.jetbrains.rider.test

import com.intellij.ide.plugins.PluginManagerCore
import com.jetbrains.rider.test.framework.bundledPluginsFolder
import java.util.Locale

object PluginsValidator {
  fun validateLoadedPlugins() {
    val bundledPlugins = bundledPluginsFolder
    if (!bundledPlugins.exists()) return
    // A null listing becomes an empty list, so nothing is checked.
    val pluginsList = bundledPlugins.listFiles { file -> file.isDirectory }?.filterNotNull()?: emptyList()
    val loadedPlugins = PluginManagerCore.getLoadedPlugins()
    for (plugin in pluginsList) {
      val pluginJar = plugin.resolve("lib").resolve(plugin.name + ".jar")
      if (!pluginJar.exists())
        continue

      // The last dot-separated part of the plugin id is compared to the directory name
      // case-insensitively, so id a.b.MyPlugin matches directory myplugin.
      if (!loadedPlugins.any {
          it.pluginId.idString.split(".").last().lowercase(Locale.getDefault()) == plugin.name.lowercase(Locale.getDefault()) && it.isEnabled
        }) {
        throw IllegalStateException("Tests running with plugins but plugin \"${plugin.name}\" not loaded")
      }
    }
  }
}
