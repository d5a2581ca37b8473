// Written from its caller (ThinClientRemoteConfigurable.addChild): a remote page with the local pages placed under it.
package com.jetbrains.thinclient.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable

internal class ThinClientCompositeConfigurableWrapper(
  private val page: ThinClientRemoteConfigurable,
  child: Configurable,
) : HierarchicalConfigurable by page, SearchableConfigurable, Configurable.Composite, RemoteConfigurableMarker {
  private val children = mutableListOf(child)

  override fun getId(): String = page.id

  override fun getConfigurables(): Array<Configurable> = children.toTypedArray()

  override fun addChild(configurable: Configurable?): HierarchicalConfigurable = apply { if (configurable != null) children.add(configurable) }
}
