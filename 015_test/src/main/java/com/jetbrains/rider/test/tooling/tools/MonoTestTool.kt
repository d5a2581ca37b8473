/*
 * Maps a Mono installation root to its executable, its MSBuild assembly, its MSBuild version and
 * the Xamarin.iOS SDK, according to the current OS. On macOS paths go through
 * Mono.framework/Versions/Current, while elsewhere the root is used directly. Every getter
 * recomputes its path on each access.
 */
package com.jetbrains.rider.test.tooling.tools

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.test.framework.combine
import java.io.File

class MonoTestTool (
  root: File  // root dir for the tool
) : TestTool (root) {
  private val currentMonoVersion get() =
    when {
      SystemInfo.isMac -> root.combine("Mono.framework", "Versions", "Current")
      SystemInfo.isWindows || SystemInfo.isLinux -> root
      else -> throw Exception("Unknown OS")
    }

  val monoExecutable get() =
    when {
      SystemInfo.isLinux || SystemInfo.isMac -> currentMonoVersion.combine("bin", "mono")
      SystemInfo.isWindows -> currentMonoVersion.combine("bin", "mono.exe")
      else -> throw Exception("Unknown OS")
    }

  val msbuildDll get() =
    when {
      // The msbuild directory must contain exactly one entry whose name starts with a digit.
      // single throws if there are none or several, and listFiles!! throws if the directory is
      // unreadable.
      SystemInfo.isMac || SystemInfo.isLinux ->
        currentMonoVersion.combine("lib", "mono", "msbuild")
          .listFiles()!!
          .single { it.name.first().isDigit() }
          .combine("bin", "MSBuild.dll")
      else -> throw Exception("Unknown OS")
    }

  val msbuildVersion get() =
    currentMonoVersion.combine("lib", "mono", "msbuild")
      .listFiles()!!
      .single { it.name.first().isDigit() }
      .name

  val mtouchSdkRoot get() =
    when {
      SystemInfo.isMac -> root.combine("Xamarin.iOS.framework", "Versions", "Current")
      else -> throw Exception("Unknown OS")
    }
}
