package com.jetbrains.thinclient.lux.holders

import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.adapter.LuxFrontendPanelAdapter
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel

/** One host panel on the frontend: its Swing panel and the adapter that keeps it in sync with the model. */
class LuxFrontendComponentHolder(lifetime: Lifetime, val model: LxPanel, val component: LuxFrontendPanel = LuxFrontendPanel(model.rdid.toInt())) {
  val panel: LuxFrontendPanelAdapter = LuxFrontendPanelAdapter(lifetime, component, model).also { component.adapter = it }
}
