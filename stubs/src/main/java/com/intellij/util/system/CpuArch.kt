// Stand-in for the IDE platform's CpuArch (host code): architecture read from os.arch.
package com.intellij.util.system

object CpuArch {
  private val arch = System.getProperty("os.arch").lowercase()
  @JvmStatic fun isArm64(): Boolean = arch == "aarch64" || arch == "arm64"
  @JvmStatic fun isIntel64(): Boolean = arch == "amd64" || arch == "x86_64"
}
