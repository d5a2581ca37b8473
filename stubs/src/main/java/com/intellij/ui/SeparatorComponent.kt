// Stand-in for the IDE platform's separator line component (host code, not fetched).
package com.intellij.ui

import javax.swing.JComponent

open class SeparatorComponent : JComponent()
