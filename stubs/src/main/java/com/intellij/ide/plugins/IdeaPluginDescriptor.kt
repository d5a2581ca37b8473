// Stand-in for the IDE platform's plugin descriptor (host code, not fetched).
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId

/** A plug-in with its content modules (by name) and the product code of a paid plug-in. */
class IdeaPluginDescriptor(val pluginId: PluginId, val isEnabled: Boolean, val contentModules: List<String> = emptyList(),
                           val productCode: String? = null)
