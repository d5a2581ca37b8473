package com.jetbrains.thinclient.pluginsSync

import com.intellij.openapi.extensions.PluginId
import com.jetbrains.codeWithMe.model.PluginSyncModel
import java.util.concurrent.CopyOnWriteArraySet

/** Keeps the client's language plug-ins in step with the backend's over the plug-in sync model. */
class ThinClientLanguagePluginsSyncManager(val pluginSync: PluginSyncModel) {
  companion object {
    /** Plug-ins whose installation this client has checked with the backend already. */
    val alreadyCheckedPlugins = CopyOnWriteArraySet<PluginId>()
  }
}
