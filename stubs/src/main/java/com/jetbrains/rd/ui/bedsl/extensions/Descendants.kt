// Stand-in for the remote-UI DSL's tree walk (host code, not fetched): a control and all controls under it.
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid

fun BeControl.descendants(): List<BeControl> {
  val inner = children + listOfNotNull((this as? BeGrid)?.element?.value)
  return listOf(this) + inner.flatMap { it.descendants() }
}

fun <T : BeControl> BeControl.descendantsOfType(type: Class<T>): List<T> = descendants().filterIsInstance(type)
