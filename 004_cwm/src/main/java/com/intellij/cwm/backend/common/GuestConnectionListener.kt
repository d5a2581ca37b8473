package com.intellij.cwm.backend.common

import com.jetbrains.codeWithMe.identity.CwmClientIdentity
import com.intellij.util.io.DigestUtil

/** Told when a guest connects to the shared session and when it leaves (the join link's publisher listens). */
interface GuestConnectionListener {
  suspend fun onConnected(kind: String, anonymizedInstallId: String?, clientMoniker: String?, userSubject: String?)

  suspend fun onDisconnected(kind: String, durationMillis: Long, reason: String, anonymizedInstallId: String?, clientMoniker: String?, userSubject: String?)
}

object ClientIdUtils {
  /** The guest's install id, hashed, so that statistics can count guests without knowing them. */
  fun anonymize(identity: CwmClientIdentity): String = DigestUtil.sha256Hex(identity.installInstanceId).take(16)
}
