package com.jetbrains.thinclient.pluginsSync

import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.rd.util.ProgressCoroutineScope

internal class SuccessfullyInstalledHandler(private val manager: ThinClientLanguagePluginsSyncManager,
                                            private val pluginId: PluginId) {
  // asks the backend to install the plugin and returns its answer
  suspend operator fun invoke(scope: ProgressCoroutineScope): Boolean {
    return manager.pluginSync.installOnBackend.startSuspending(pluginId.idString)
  }
}
