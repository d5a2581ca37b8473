/*
 * Each decline reason carries a message key. Other carries its own text and an empty key, so
 * DeclineReasonMessage shows that text instead of looking up the key.
 */
package com.intellij.platform.split.connection

/** Why a host declined a guest's connection. */
sealed class ConnectionDeclineReason(val key: String) {
  object UserDeclined : ConnectionDeclineReason("decline.user.declined")
  object OtherControllerLaunched : ConnectionDeclineReason("decline.other.controller.launched")
  object GuestLimitReached : ConnectionDeclineReason("decline.guest.limit.reached")
  object HostExit : ConnectionDeclineReason("decline.host.exit")
  class Other(val text: String) : ConnectionDeclineReason("") {
    override fun toString() = "Other($text)"
  }
}
