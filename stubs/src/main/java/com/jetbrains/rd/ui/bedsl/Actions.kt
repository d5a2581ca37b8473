// Stand-in for the remote-UI DSL's clickable controls (host code, not fetched): the control keeps its action,
// which the host runs on a click ([BeClickable.click]).
package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.util.lifetime.Lifetime

open class BeClickable(kind: String, val text: String, private val action: () -> Unit) : BeControl(kind) {
  fun click() = action()
}

fun button(text: String, lifetime: Lifetime, action: () -> Unit): BeControl = BeClickable("button", text, action)

fun link(text: String, lifetime: Lifetime, action: () -> Unit): BeLink = BeLink(text, null, action)

/** A link that opens [url] in the browser when clicked. */
fun link(text: String, lifetime: Lifetime, url: String): BeLink = BeLink(text, url) { java.awt.Desktop.getDesktop().browse(java.net.URI(url)) }
