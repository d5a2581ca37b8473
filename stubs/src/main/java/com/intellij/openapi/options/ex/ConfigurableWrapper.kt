// Stand-in for the IDE platform's registered settings page (host code, not fetched): the page with the
// registration it was made from; it keeps the page's id, and a composite page's sub-pages.
package com.intellij.openapi.options.ex

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableEP
import com.intellij.openapi.options.ConfigurableWithId

open class ConfigurableWrapper(val configurable: Configurable, val extensionPoint: ConfigurableEP) : ConfigurableWithId {
  override fun getId(): String = (configurable as? ConfigurableWithId)?.id ?: ""
  override fun getDisplayName(): String = configurable.displayName
  override fun createComponent() = configurable.createComponent()

  class CompositeWrapper(configurable: Configurable, extensionPoint: ConfigurableEP) : ConfigurableWrapper(configurable, extensionPoint), Configurable.Composite {
    override fun getConfigurables(): Array<Configurable> = (configurable as Configurable.Composite).configurables
  }
}
