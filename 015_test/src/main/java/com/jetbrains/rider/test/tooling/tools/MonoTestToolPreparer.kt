/*
 * Picks a Mono root for the current OS and wraps it in a MonoTestTool. macOS and Windows download
 * their named package into the persistent cache. On macOS the extracted folder is passed with
 * "/Library/Frameworks" to fixMacMonoPath. Linux downloads nothing.
 */
package com.jetbrains.rider.test.tooling.tools

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.test.fixMacMonoPath
import com.jetbrains.rider.test.framework.downloadAndExtractTestToolArchiveArtifactIntoPersistentCache
import java.io.File

class MonoTestToolPreparer (
  private val windowsMonoPackageName: String,  // Windows Mono package name
  private val macOsMonoPackageName: String  // MacOs Mono package name
) : TestToolPreparer<MonoTestTool> () {
  override val name get() = "Mono"
  override fun canPrepare() = true
  override fun prepare(): MonoTestTool {
    val mono = prepareMono()
    return MonoTestTool(mono)
  }

  private fun prepareMono(): File =
    when {
      SystemInfo.isMac ->
        downloadAndExtractTestToolArchiveArtifactIntoPersistentCache("https://packages.jetbrains.team/files/p/net/test-data/$macOsMonoPackageName",
                                                                { actualFolder -> fixMacMonoPath(actualFolder, "/Library/Frameworks") }
        )
      SystemInfo.isWindows ->
        downloadAndExtractTestToolArchiveArtifactIntoPersistentCache("https://packages.jetbrains.team/files/p/net/test-data/$windowsMonoPackageName")
      // On Linux a system Mono under /usr is used, which MonoTestTool then treats as the root
      // directly.
      SystemInfo.isLinux -> {
        File("/usr")
      }
      else -> throw Exception("Unknown OS")
    }
}
