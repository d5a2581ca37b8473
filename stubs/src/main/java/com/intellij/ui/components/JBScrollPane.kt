// Stand-in for the IDE platform's scroll pane (host code, not fetched).
package com.intellij.ui.components

import java.awt.Component
import javax.swing.JScrollPane

open class JBScrollPane(view: Component? = null) : JScrollPane(view)
