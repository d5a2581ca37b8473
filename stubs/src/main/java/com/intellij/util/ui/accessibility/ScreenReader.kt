// Stand-in for the IDE platform's screen-reader switch (host code, not fetched): on when the system property says so.
package com.intellij.util.ui.accessibility

object ScreenReader {
  @JvmStatic fun isActive(): Boolean = System.getProperty("ide.support.screenreader", "false").toBoolean()
}
