// Stand-in for the remote-UI DSL's combo box of controls and its border modifier (host code, not fetched).
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeBorder
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

fun <T> combobox(lifetime: Lifetime, items: List<T>, selected: T, tooltip: String, onSelected: (T) -> Unit, presentation: (T) -> BeControl): BeComboBox {
  val controls = items.map(presentation)
  return BeComboBox(controls, presentation(selected)) { chosen -> onSelected(items[controls.indexOf(chosen)]) }
}

fun <T : BeControl> T.withBorder(border: BeBorder): T = apply { this.border = border }
