// Stand-in for the IDE platform's settings dialog groups (host code, not fetched): one group of the registered pages.
package com.intellij.ide.actions

import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.ex.ConfigurableExtensionPointUtil
import com.intellij.openapi.project.Project

object ShowSettingsUtilImpl {
  @JvmStatic
  fun getConfigurableGroups(project: Project?, withIdeSettings: Boolean): Array<ConfigurableGroup> =
    arrayOf(object : ConfigurableGroup {
      override fun getDisplayName() = "Settings"
      override fun getConfigurables() = ConfigurableExtensionPointUtil.getConfigurables(project, withIdeSettings).toTypedArray()
    })
}
