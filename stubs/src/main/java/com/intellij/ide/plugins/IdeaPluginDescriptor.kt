// Stand-in for the IDE platform's plugin descriptor (host code, not fetched).
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId

/** A plug-in with its content modules (by name). */
class IdeaPluginDescriptor(val pluginId: PluginId, val isEnabled: Boolean, val contentModules: List<String> = emptyList())
