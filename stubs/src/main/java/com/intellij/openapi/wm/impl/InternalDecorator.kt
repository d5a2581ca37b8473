// Stand-in for the IDE platform's tool-window decorator base (host code, not fetched): the panel a tool window's
// component sits in.
package com.intellij.openapi.wm.impl

import java.awt.BorderLayout
import javax.swing.JPanel

abstract class InternalDecorator : JPanel(BorderLayout())
