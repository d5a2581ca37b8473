// Stand-in for the IDE platform's UI settings (host code, not fetched): rich help tooltips, on by default.
package com.intellij.ide.ui

class UISettings {
  companion object {
    @JvmStatic
    var isIdeHelpTooltipEnabled: Boolean = true
  }
}
