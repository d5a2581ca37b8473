// Stand-in for the IDE platform's plugin descriptor and id (host code, not fetched).
package com.intellij.ide.plugins

data class PluginId(val idString: String)

class IdeaPluginDescriptor(val pluginId: PluginId, val isEnabled: Boolean)
