// Written from its caller (ThinClientRemoteConfigurable): finds the locally registered settings page of an id.
package com.jetbrains.thinclient.options

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.options.ex.ConfigurableExtensionPointUtil
import com.intellij.openapi.project.Project

class ThinClientRemoteSettingsConfigurationGroupsHelper(private val session: ClientAppSession) {
  fun getConfigurableFromId(project: Project?, id: String): Configurable? {
    fun find(pages: List<Configurable>): Configurable? {
      for (page in pages) {
        if ((page as? ConfigurableWithId)?.id == id) return page
        (page as? Configurable.Composite)?.let { find(it.configurables.toList()) }?.let { return it }
      }
      return null
    }
    return find(ConfigurableExtensionPointUtil.getConfigurables(project, true))
  }

  companion object {
    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsConfigurationGroupsHelper =
      session.getService(ThinClientRemoteSettingsConfigurationGroupsHelper::class.java)
  }
}
