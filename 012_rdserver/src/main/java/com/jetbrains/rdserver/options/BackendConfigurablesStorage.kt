// Written from its caller (BackendRemoteSettingsHost): the host's registered settings pages for a project (and the
// IDE's), as the client lists them: each page's info, the one group they form, and a page by id.
package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.options.ex.ConfigurableExtensionPointUtil
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import com.intellij.openapi.options.ex.Weighted
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.ConfigurableChild
import com.jetbrains.codeWithMe.model.ConfigurableGroupInfo
import com.jetbrains.codeWithMe.model.ConfigurableInfo
import com.jetbrains.rd.platform.getOrCreateRdProjectId

internal class BackendConfigurablesStorage(private val project: Project?) {
  val configurables: List<Configurable> = ConfigurableExtensionPointUtil.getConfigurables(project, true)

  private val byId: Map<String, Configurable> = LinkedHashMap<String, Configurable>().also { map ->
    fun add(c: Configurable) {
      map.putIfAbsent(idOf(c), c)
      (c as? Configurable.Composite)?.configurables?.forEach(::add)
    }
    configurables.forEach(::add)
  }

  val configurablesInfos: List<ConfigurableInfo> = byId.values.map { c ->
    val projectLevel = (c as? Configurable.VariableProjectAppLevel)?.isProjectLevel
                       ?: (c as? com.intellij.openapi.options.ex.ConfigurableWrapper)?.extensionPoint?.projectLevel ?: false
    ConfigurableInfo(
      id = idOf(c),
      displayName = c.displayName,
      parentId = (c as? HierarchicalConfigurable)?.parentId,
      children = (c as? Configurable.Composite)?.configurables?.map { ConfigurableChild(idOf(it), it.displayName) },
      isTopComponentProvider = c.asTopComponentProvider() != null,
      weight = (c as? Weighted)?.weight ?: 0,
      projectId = if (projectLevel) project?.getOrCreateRdProjectId() else null,
      className = ((c as? com.intellij.openapi.options.ex.ConfigurableWrapper)?.configurable ?: c).javaClass.name,
    )
  }

  val groupInfos: List<ConfigurableGroupInfo> = listOf(ConfigurableGroupInfo("settings", "Settings", configurables.map(::idOf)))

  fun getConfigurable(id: String): Configurable? = byId[id]

  private fun idOf(c: Configurable): String = (c as? ConfigurableWithId)?.id?.takeIf { it.isNotEmpty() } ?: c.javaClass.name
}
