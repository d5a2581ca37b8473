// Stand-in for the IDE platform's icon set (host code, not fetched): each icon remembers its resource path.
package com.intellij.icons

import com.intellij.ui.icons.CachedImageIcon
import javax.swing.Icon

object AllIcons {
  object Actions {
    @JvmField val Profile: Icon = CachedImageIcon("actions/profile.svg")
    @JvmField val MenuSaveall: Icon = CachedImageIcon("actions/menu-saveall.svg")
    @JvmField val Back: Icon = CachedImageIcon("actions/back.svg")
  }

  object General {
    @JvmField val Error: Icon = CachedImageIcon("general/error.svg")
    @JvmField val Warning: Icon = CachedImageIcon("general/warning.svg")
    @JvmField val ContextHelp: Icon = CachedImageIcon("general/contextHelp.svg")
    @JvmField val BalloonError: Icon = CachedImageIcon("general/balloonError.svg")
    @JvmField val InspectionsOK: Icon = CachedImageIcon("general/inspectionsOK.svg")
    @JvmField val InspectionsPause: Icon = CachedImageIcon("general/inspectionsPause.svg")
    @JvmField val ArrowDown: Icon = CachedImageIcon("general/arrowDown.svg")
    @JvmField val ArrowRight: Icon = CachedImageIcon("general/arrowRight.svg")
    @JvmField val SuccessLogin: Icon = CachedImageIcon("general/successLogin.svg")
    @JvmField val NotificationWarning: Icon = CachedImageIcon("general/notificationWarning.svg")
  }

  object Ide {
    @JvmField val External_link_arrow: Icon = CachedImageIcon("ide/external_link_arrow.svg")
  }

  object Toolwindows {
    @JvmField val ToolWindowProject: Icon = CachedImageIcon("toolwindows/toolWindowProject.svg")
  }

  object Debugger {
    @JvmField val Console: Icon = CachedImageIcon("debugger/console.svg")
    @JvmField val Db_set_breakpoint: Icon = CachedImageIcon("debugger/db_set_breakpoint.svg")
    @JvmField val Frame: Icon = CachedImageIcon("debugger/frame.svg")
  }

  object Nodes {
    @JvmField val Static: Icon = CachedImageIcon("nodes/static.svg")
  }
}
