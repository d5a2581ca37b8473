// Stand-in for the IDE platform's settings of an open settings dialog (host code, not fetched): its groups of
// pages; selecting a page and getting a page with its component go to the dialog's implementation.
package com.intellij.openapi.options.ex

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import org.jetbrains.concurrency.Promise

abstract class Settings(val groups: List<ConfigurableGroup>) {
  fun select(configurable: Configurable?): Promise<in Any> = selectImpl(configurable)

  fun getConfigurableWithInitializedUiComponent(configurable: Configurable, initializeUiComponentIfNotYet: Boolean): Configurable? =
    getConfigurableWithInitializedUiComponentImpl(configurable, initializeUiComponentIfNotYet)

  protected abstract fun selectImpl(configurable: Configurable?): Promise<in Any>

  protected abstract fun getConfigurableWithInitializedUiComponentImpl(configurable: Configurable, initializeUiComponentIfNotYet: Boolean): Configurable?

  companion object {
    @JvmField val KEY = DataKey<Settings>("options.settings")
  }
}
