// Stand-in for the IDE platform's PluginManagerCore (host code): "running from sources" is given
// as the system property idea.running.from.sources.
package com.intellij.ide.plugins

object PluginManagerCore {
  @JvmStatic fun isRunningFromSources(): Boolean = java.lang.Boolean.getBoolean("idea.running.from.sources")
}
