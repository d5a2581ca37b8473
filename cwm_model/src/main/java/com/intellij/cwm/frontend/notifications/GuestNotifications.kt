/*
 * Shows the guest's session messages as info dialogs. Each public function picks a key under
 * guest.<key>.text and an optional detail. The shared helper appends the detail after a colon,
 * shows the text under the common dialog title, and then runs the close callback, if there is one.
 */
package com.intellij.cwm.frontend.notifications

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

/** The guest's dialogs and notifications about its session; each dialog calls [onClose] once closed. */
object GuestNotifications {
  private fun dialog(key: String, detail: String?, onClose: (() -> Unit)?) {
    // With key "declined" and reason "busy", the text is the guest.declined.text message followed
    // by ": busy"; a null detail adds nothing.
    val text = CodeWithMeCommonBundle.message("guest.$key.text") + (detail?.let { ": $it" } ?: "")
    Messages.showInfoMessage(text, CodeWithMeCommonBundle.message("guest.dialog.title"))
    // Runs only after showInfoMessage returns; a null callback is skipped.
    onClose?.invoke()
  }

  fun showGuestLimitReachedDialog(onClose: (() -> Unit)? = null) = dialog("guest.limit", null, onClose)
  fun showNoRetriesLeftDialog(onClose: (() -> Unit)? = null) = dialog("no.retries", null, onClose)
  fun showSessionNotFoundDialog(sessionId: String, onClose: (() -> Unit)? = null) = dialog("session.not.found", sessionId, onClose)
  fun showCwmConnectionDeclinedDialog(reason: String?, onClose: (() -> Unit)? = null) = dialog("declined", reason, onClose)
  fun showFreeSessionEndedDialog(onClose: (() -> Unit)? = null) = dialog("free.session.ended", null, onClose)
  fun showKickedByHostDialog(onClose: (() -> Unit)? = null) = dialog("kicked", null, onClose)
  fun showSessionEndedByHostDialog(reason: String?, onClose: (() -> Unit)? = null) = dialog("ended.by.host", reason, onClose)
  fun showCwmHostExitingDialog(reason: String?, onClose: (() -> Unit)? = null) = dialog("host.exit", reason, onClose)
  fun showCwmErrorDialog(message: String, onClose: (() -> Unit)? = null) = dialog("error", message, onClose)
  fun showOtherControllerLaunchedDialog(reason: String?, onClose: (() -> Unit)? = null) = dialog("other.controller", reason, onClose)

  /**
   * Uses the project name as the detail and passes no close callback.
   */
  fun showFollowingStoppedNotification(project: Project) = dialog("following.stopped", project.name, null)
}
