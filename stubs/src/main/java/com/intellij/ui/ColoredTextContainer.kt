// Stand-in for the IDE platform's coloured text container (host code, not fetched).
package com.intellij.ui

import javax.swing.Icon

interface ColoredTextContainer {
  fun append(fragment: String, attributes: SimpleTextAttributes)
  fun setIcon(icon: Icon?)
}
