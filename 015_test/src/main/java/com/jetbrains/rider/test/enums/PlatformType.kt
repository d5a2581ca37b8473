/*
 * Names OS and CPU combinations for test filtering. current detects the running machine as one of
 * six concrete values. isPlatformMatching then checks that value against filters, where ALL and
 * the *_ALL values act as wildcards.
 */
package com.jetbrains.rider.test.enums

import com.intellij.openapi.util.SystemInfo
import com.intellij.util.system.CpuArch

enum class PlatformType {
  /** Runs everywhere */
  ALL,
  WINDOWS_ALL,
  WINDOWS_X64,
  WINDOWS_ARM64,
  LINUX_ALL,
  LINUX_ARM64,
  LINUX_X64,
  MAC_OS_ALL,
  MAC_OS_X64,
  MAC_OS_ARM64;

  companion object {
    /**
     * Never yields ALL or a *_ALL value. A known OS whose CPU is neither ARM64 nor Intel 64-bit
     * throws instead.
     */
    val current: PlatformType
      get() {
        return when {
          SystemInfo.isWindows && CpuArch.isArm64() -> WINDOWS_ARM64
          SystemInfo.isWindows && CpuArch.isIntel64() -> WINDOWS_X64
          SystemInfo.isLinux && CpuArch.isArm64() -> LINUX_ARM64
          SystemInfo.isLinux && CpuArch.isIntel64() -> LINUX_X64
          SystemInfo.isMac && CpuArch.isArm64() -> MAC_OS_ARM64
          SystemInfo.isMac && CpuArch.isIntel64() -> MAC_OS_X64
          SystemInfo.isWindows -> error("Unknown platform: Windows OS, unknown CPU architecture")
          SystemInfo.isLinux -> error("Unknown platform: Linux OS, unknown CPU architecture")
          SystemInfo.isMac -> error("Unknown platform: Mac OS, unknown CPU architecture")
          else -> error("Unknown platform")
        }
      }

    /** [platformsFilter] is "OR". Returns true if the list is empty. */
    fun isPlatformMatching(platform: PlatformType, platformsFilter: List<PlatformType>): Boolean {
      if (platformsFilter.isEmpty()) return true

      return platformsFilter.any { filter ->
        isPlatformMatching(platform, filter)
      }
    }

    /**
     * Example: filter WINDOWS_ALL matches WINDOWS_ARM64. Filter WINDOWS_X64 matches only itself.
     */
    private fun isPlatformMatching(platform: PlatformType, filter: PlatformType): Boolean {
      return when (filter) {
        ALL -> true
        WINDOWS_ALL -> setOf(WINDOWS_X64, WINDOWS_ARM64).contains(platform)
        LINUX_ALL -> setOf(LINUX_X64, LINUX_ARM64).contains(platform)
        MAC_OS_ALL -> setOf(MAC_OS_X64, MAC_OS_ARM64).contains(platform)
        else -> platform == filter
      }
    }
  }

  /**
   * Uses this value as a one-element filter against the detected platform, so it can throw.
   */
  fun matchSystem(): Boolean = isPlatformMatching(platform = current, this)
}
