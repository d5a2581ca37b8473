// Stand-in for the remote-UI DSL's panel extensions (host code, not fetched).
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** A titled panel around one control, open or closed. */
class BeCollapsiblePanel(val title: String, content: BeControl, expanded: Boolean) : BeControl("collapsible($title)", listOf(content)) {
  val isExpanded: IProperty<Boolean> = Property(expanded)
}

fun BeControl.inCollapsiblePanel(title: String, expanded: Boolean): BeCollapsiblePanel = BeCollapsiblePanel(title, this, expanded)

fun BeControl.setVisibility(visible: Boolean) {
  this.visible.set(visible)
}
