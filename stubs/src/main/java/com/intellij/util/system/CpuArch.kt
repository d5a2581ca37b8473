// Stand-in for the IDE platform's CpuArch (host code): architecture read from os.arch.
package com.intellij.util.system

object CpuArch {
  private val arch = System.getProperty("os.arch").lowercase()
  @JvmStatic fun isArm64(): Boolean = arch == "aarch64" || arch == "arm64"
  @JvmStatic fun isIntel64(): Boolean = arch == "amd64" || arch == "x86_64"

  /** The architectures by name, as the platform's enum names them. */
  class Arch(val name: String) { override fun toString() = name }
  @JvmField val X86_64 = Arch("X86_64")
  @JvmField val ARM64 = Arch("ARM64")
  @JvmField val OTHER = Arch("OTHER")
  @JvmField val CURRENT: Arch = if (isIntel64()) X86_64 else if (isArm64()) ARM64 else OTHER
}
