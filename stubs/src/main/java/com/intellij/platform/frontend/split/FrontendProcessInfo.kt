// Stand-in for the IDE frontend's process info (host code, not fetched): whether this frontend is the
// controller of its host, from the setting cwm.frontend.controller.
package com.intellij.platform.frontend.split

object FrontendProcessInfo {
  @JvmStatic
  val isController: Boolean
    get() = System.getProperty("cwm.frontend.controller").toBoolean()
}
