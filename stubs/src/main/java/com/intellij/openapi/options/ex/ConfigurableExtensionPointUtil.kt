// Stand-in for the IDE platform's settings page lookup (host code, not fetched): the pages registered as
// project (and, when asked, application) configurables, each wrapped with its registration.
package com.intellij.openapi.options.ex

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableEP
import com.intellij.openapi.project.Project

object ConfigurableExtensionPointUtil {
  @JvmField val PROJECT_CONFIGURABLE = ExtensionPointName<ConfigurableEP>("com.intellij.projectConfigurable")
  @JvmField val APPLICATION_CONFIGURABLE = ExtensionPointName<ConfigurableEP>("com.intellij.applicationConfigurable")

  @JvmStatic
  fun getConfigurables(project: Project?, withIdeSettings: Boolean): List<Configurable> {
    val eps = PROJECT_CONFIGURABLE.extensionList + (if (withIdeSettings) APPLICATION_CONFIGURABLE.extensionList else emptyList())
    return eps.map { ep ->
      val page = ep.factory(if (ep.projectLevel) project else null)
      if (page is Configurable.Composite) ConfigurableWrapper.CompositeWrapper(page, ep) else ConfigurableWrapper(page, ep)
    }
  }
}
