package com.intellij.cwm.plugin.ui

/** The notifications the host shows in a collaboration session. */
object CWMHostNotifications {
  /** Each notification's display id, as usage statistics know it. */
  enum class DisplayId(val value: String) {
    GUEST_LIMIT_REACHED("cwm.host.guest.limit.reached"),
    GUEST_DISCONNECTED("cwm.host.guest.disconnected"),
    FOLLOWING_RETARGETED("cwm.host.following.retargeted"),
    TOOL_WINDOW_UNSUPPORTED("cwm.host.tool.window.unsupported"),
  }
}
