// Stand-in for the remote-development platform's local user settings (host code, not fetched): the name the
// user goes by in shared sessions, kept for the process.
package com.intellij.remoteDev.util

object LocalUserSettings {
  @Volatile var userName: String = System.getProperty("user.name") ?: "user"
    private set

  @JvmStatic fun setUserName(name: String) { userName = name }
}
