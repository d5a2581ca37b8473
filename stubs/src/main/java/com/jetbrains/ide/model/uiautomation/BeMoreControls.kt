// Stand-in for the remote-UI host's control model (host code, not fetched): a link, a grid whose single element
// can be replaced, an icon with its tooltip, rich text of attributed parts.
package com.jetbrains.ide.model.uiautomation

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.rd.ui.bedsl.BeClickable
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import javax.swing.Icon

class BeLink(text: String, val url: String?, action: () -> Unit) : BeClickable("link", text, action) {
  override fun toString() = "link($text)"
}

class BeGrid : BeControl("grid") {
  val element = Property<BeControl?>(null)
  override fun toString() = "grid(${element.value})"
}

class BeIcon(val icon: IPropertyView<Icon>) : BeControl("icon") {
  val tooltip = Property<String?>(null)
}

class BeRichText(val parts: List<Pair<String, SimpleTextAttributes>>) {
  override fun toString() = parts.joinToString("") { it.first }
}

class BeRichTextControl(val text: BeRichText) : BeControl("richText") {
  override fun toString() = "richText($text)"
}
