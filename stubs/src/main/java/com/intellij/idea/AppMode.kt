// Stand-in for the IDE platform's AppMode (host code).
package com.intellij.idea

object AppMode {
  @JvmStatic fun isRunningFromDevBuild(): Boolean = java.lang.Boolean.getBoolean("idea.dev.build")
}
