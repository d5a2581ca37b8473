// Stand-in for the remote-development platform's language split check (host code, not fetched): which modules of a
// plug-in run on the frontend, the backend or both, with their extensions; the backend answers for its own plug-in.
package com.jetbrains.rd.platform.codeWithMe.lang

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginManagerCore

class RdLanguageSplitHelper(private val type: ModuleType) {
  /** The descriptor's content modules, each of this side's type (no extension info is kept here). */
  fun collectModulesInfo(descriptor: IdeaPluginDescriptor): ModulesInfo =
    ModulesInfo(descriptor.contentModules.map { ModuleInfo(it, type, emptyList()) }, emptyList())

  companion object {
    enum class ModuleType { FE, BE, COMMON }

    enum class WhereItRuns(val allowedTypes: Set<ModuleType>) {
      FE(setOf(ModuleType.FE, ModuleType.COMMON)),
      BE(setOf(ModuleType.BE, ModuleType.COMMON)),
      COMMON(setOf(ModuleType.COMMON)),
    }

    enum class Severity { ERROR, WARNING }

    data class ExtensionInfo(val epName: String, val whereItRuns: WhereItRuns, val isAllowed: Boolean, val severity: Severity,
                             val implementationList: List<String>)

    data class ModuleInfo(val moduleName: String, val moduleType: ModuleType, val extensions: List<ExtensionInfo>)

    data class ModulesInfo(val modules: List<ModuleInfo>, val missingMandatoryExtensions: List<ExtensionInfo>)
  }
}

class RdLanguageSplitRpc private constructor() {
  /** The backend's modules of the plug-in [pluginId] (none when it has no such plug-in). */
  suspend fun getModulesInfo(pluginId: String): RdLanguageSplitHelper.Companion.ModulesInfo {
    val descriptor = PluginManagerCore.getLoadedPlugins().firstOrNull { it.pluginId.idString == pluginId }
      ?: return RdLanguageSplitHelper.Companion.ModulesInfo(emptyList(), emptyList())
    return RdLanguageSplitHelper(RdLanguageSplitHelper.Companion.ModuleType.BE).collectModulesInfo(descriptor)
  }

  companion object {
    private val instance = RdLanguageSplitRpc()
    @JvmStatic fun getInstance(): RdLanguageSplitRpc = instance
  }
}
