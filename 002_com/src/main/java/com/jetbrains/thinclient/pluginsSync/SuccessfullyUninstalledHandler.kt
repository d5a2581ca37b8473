package com.jetbrains.thinclient.pluginsSync

import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.rd.util.ProgressCoroutineScope

internal class SuccessfullyUninstalledHandler(private val manager: ThinClientLanguagePluginsSyncManager,
                                              private val pluginId: PluginId) {
  // asks the backend to uninstall the plugin and returns its answer
  suspend operator fun invoke(scope: ProgressCoroutineScope): Boolean {
    return manager.pluginSync.uninstallOnBackend.startSuspending(pluginId.idString)
  }
}
