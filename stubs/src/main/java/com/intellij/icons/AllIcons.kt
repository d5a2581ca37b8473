// Stand-in for the IDE platform's icon set (host code, not fetched): each icon remembers its resource path.
package com.intellij.icons

import com.intellij.ui.icons.CachedImageIcon
import javax.swing.Icon

object AllIcons {
  object Actions {
    @JvmField val Profile: Icon = CachedImageIcon("actions/profile.svg")
  }
}
