// Stand-in for the IDE platform's AppMode (host code).
package com.intellij.idea

object AppMode {
  @JvmStatic fun isRunningFromDevBuild(): Boolean = java.lang.Boolean.getBoolean("idea.dev.build")
  /** Whether this IDE runs as a remote-development host (system property idea.remote.dev.host). */
  @JvmStatic fun isRemoteDevHost(): Boolean = java.lang.Boolean.getBoolean("idea.remote.dev.host")
}
