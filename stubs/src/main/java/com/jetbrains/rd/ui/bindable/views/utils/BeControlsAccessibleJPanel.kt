// Stand-in for the remote UI's Swing panel that shows protocol controls (host code, not fetched).
package com.jetbrains.rd.ui.bindable.views.utils

open class BeControlsAccessibleJPanel : javax.swing.JPanel()
