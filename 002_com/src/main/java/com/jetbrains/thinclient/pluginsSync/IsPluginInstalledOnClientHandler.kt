/*
 * Decides whether a plugin counts as installed on the client: true when InstalledPluginsState
 * records it as installed, or when the plugin manager reports it installed and it is not among the
 * sync manager's already-checked plugins.
 */
package com.jetbrains.thinclient.pluginsSync

import com.intellij.ide.plugins.InstalledPluginsState
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId
import com.jetbrains.rd.util.lifetime.Lifetime

internal class IsPluginInstalledOnClientHandler {
  // a handler for checking if the plugin is installed on the client
  suspend operator fun invoke(lifetime: Lifetime, pluginIdAsString: String): Boolean {
    val pluginId = PluginId.getId(pluginIdAsString)
    val wasInstalled = InstalledPluginsState.getInstance().wasInstalled(pluginId)
    // An installed plugin already in alreadyCheckedPlugins fails this check, so for it only
    // wasInstalled can return true.
    val isAlreadyInstalledBaseCheck = PluginManagerCore.isPluginInstalled(pluginId) &&
                                      pluginId !in ThinClientLanguagePluginsSyncManager.alreadyCheckedPlugins
    return wasInstalled || isAlreadyInstalledBaseCheck
  }
}
