// Stand-in for the remote-UI frontend's view builder (host code, not fetched): a Swing component for a control
// model; a label shows its text, other controls are panels of their children's views (named by kind).
package com.jetbrains.rd.ui.bindable

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bedsl.dsl.BeLabel
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

fun BeControl.getView(lifetime: Lifetime): JComponent {
  if (this is BeLabel) return JLabel().also { label -> text.advise(lifetime) { label.text = it } }
  return JPanel().also { panel ->
    panel.name = kind
    children.forEach { panel.add(it.getView(lifetime)) }
  }
}
