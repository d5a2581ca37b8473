// Stand-in for the remote-UI DSL's behaviours (host code, not fetched): a control wrapped with a keyboard
// shortcut or a double click; the host runs the action when the user does it ([BeBehavior.perform]).
package com.jetbrains.rd.ui.bedsl

import com.intellij.openapi.actionSystem.ShortcutSet
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime

class BeBehavior(kind: String, val control: BeControl, val shortcuts: ShortcutSet?, val global: Boolean, private val action: () -> Unit) :
  BeControl(kind, listOf(control)) {
  fun perform() = action()
}

fun BeControl.withCustomShortcut(lifetime: Lifetime, shortcuts: ShortcutSet, autoglobal: Boolean = false, action: () -> Unit): BeControl =
  BeBehavior("shortcut", this, shortcuts, autoglobal, action)

fun BeControl.withDoubleClick(lifetime: Lifetime, action: () -> Unit): BeControl = BeBehavior("doubleClick", this, null, false, action)
