// Stand-in for the IDE platform's icon set (host code, not fetched): each icon remembers its resource path.
package com.intellij.icons

import com.intellij.ui.icons.CachedImageIcon
import javax.swing.Icon

object AllIcons {
  object Actions {
    @JvmField val Profile: Icon = CachedImageIcon("actions/profile.svg")
    @JvmField val MenuSaveall: Icon = CachedImageIcon("actions/menu-saveall.svg")
  }

  object General {
    @JvmField val Error: Icon = CachedImageIcon("general/error.svg")
    @JvmField val Warning: Icon = CachedImageIcon("general/warning.svg")
  }

  object Debugger {
    @JvmField val Db_set_breakpoint: Icon = CachedImageIcon("debugger/db_set_breakpoint.svg")
    @JvmField val Frame: Icon = CachedImageIcon("debugger/frame.svg")
  }

  object Nodes {
    @JvmField val Static: Icon = CachedImageIcon("nodes/static.svg")
  }
}
