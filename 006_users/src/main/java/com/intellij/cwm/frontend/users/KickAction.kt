package com.intellij.cwm.frontend.users

import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.thinclient.unattendedHost.ThinClientUnattendedHostControlHost

/** The action that asks the unattended host to remove [user] from the session. */
internal fun createKickAction(remote: ThinClientUnattendedHostControlHost.RemoteSession, user: RdUserModel): AnAction =
  AnAction("Remove ${user.name}") { remote.kick.fire(user.userId) }
