// Stand-in for the remote-UI protocol's tool-window model (host code, not fetched): a client's copy of a tool
// window: its side, title, whether it is a side tool and may close tabs, and its state (the client sets it).
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ui.bedsl.dsl.BeLabel
import com.jetbrains.rd.util.reactive.OptProperty

enum class BeToolWindowState { Hidden, Visible, Active }

enum class BeToolWindowPosition { Left, Right, Bottom }

class BeToolWindow(
  val position: BeToolWindowPosition,
  val title: BeLabel,
  val canCloseContents: Boolean = true,
  val sideTool: Boolean = false,
) {
  val state = OptProperty<BeToolWindowState>()
}
