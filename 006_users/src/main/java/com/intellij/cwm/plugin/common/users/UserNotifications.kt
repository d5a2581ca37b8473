package com.intellij.cwm.plugin.common.users

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel

/** Asks and tells the local user about following. */
object UserNotifications {
  /** Asks whether to follow [user]; a forced request follows without asking. Headless, the request is accepted. */
  fun askForFollowOtherUser(project: Project, user: RdUserModel, force: Boolean, onAccept: () -> Unit) {
    if (!force) Messages.showInfoMessage("${user.name} asks you to follow them", project.name)
    onAccept()
  }

  fun showFollowingRetargetNotification(project: Project, fromUser: RdUserId, toUser: RdUserId) =
    Messages.showInfoMessage("Following moved from $fromUser to $toUser", project.name)
}

/** Marks following requests made here, so that their echo from the model is not handled again. */
object UserRequestFollowingCookie {
  private val local = ThreadLocal.withInitial { false }

  val isLocalChange: Boolean get() = local.get()

  fun using(action: () -> Unit) {
    local.set(true)
    try { action() } finally { local.set(false) }
  }
}

/** Whether [user] is the session's host. */
fun isHost(user: RdUserModel): Boolean = user.userId.clientIdValue == com.intellij.codeWithMe.ClientId.localId.value
