// Stand-in for the remote-UI DSL's clickable controls (host code, not fetched): the control keeps its action,
// which the host runs on a click ([BeClickable.click]).
package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

class BeClickable(kind: String, val text: String, private val action: () -> Unit) : BeControl(kind) {
  fun click() = action()
}

fun button(text: String, lifetime: Lifetime, action: () -> Unit): BeControl = BeClickable("button", text, action)

fun link(text: String, lifetime: Lifetime, action: () -> Unit): BeControl = BeClickable("link", text, action)
