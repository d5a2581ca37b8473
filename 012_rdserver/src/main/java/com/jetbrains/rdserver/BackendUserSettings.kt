package com.jetbrains.rdserver

/** The host user's settings for collaboration sessions. */
object BackendUserSettings {
  /** The name guests see for the host: the one set in the `cwm.host.user.name` property, else the system user's. */
  fun getHostUserName(): String = System.getProperty("cwm.host.user.name") ?: System.getProperty("user.name")
}
