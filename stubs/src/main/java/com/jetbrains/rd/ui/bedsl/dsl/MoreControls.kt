// Stand-in for the remote-UI DSL's builders (host code, not fetched): icon, rich text and single-element grid
// controls, margins given as one value.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeRichTextControl
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMargins
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import javax.swing.Icon

fun icon(lifetime: Lifetime, icon: IPropertyView<Icon>): BeIcon = BeIcon(icon)

fun richText(text: BeRichText): BeControl = BeRichTextControl(text)

fun horizontalGrid(builder: SpanGridBuilder.() -> Unit): BeGrid =
  BeGrid().also { grid -> SpanGridBuilder().apply(builder).rows.flatten().firstOrNull()?.let { grid.element.set(it) } }

/** Replaces the grid's content by [control]. */
fun BeGrid.setElement(control: BeControl) = element.set(control)

fun <T : BeControl> T.withMargin(margins: BeMargins): T = apply { margin = intArrayOf(margins.left, margins.top, margins.right, margins.bottom) }
