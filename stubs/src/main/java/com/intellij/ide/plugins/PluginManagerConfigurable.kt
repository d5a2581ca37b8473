// Stand-in for the IDE platform's plug-ins settings page (host code, not fetched): lists the loaded plug-ins.
package com.intellij.ide.plugins

import com.intellij.openapi.options.Configurable
import javax.swing.JComponent
import javax.swing.JList

class PluginManagerConfigurable : Configurable {
  override fun getDisplayName(): String = "Plugins"
  override fun createComponent(): JComponent = JList(PluginManagerCore.getLoadedPlugins().map { it.pluginId.idString }.toTypedArray())
}
