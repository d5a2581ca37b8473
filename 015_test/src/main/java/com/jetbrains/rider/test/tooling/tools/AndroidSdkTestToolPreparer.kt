/*
 * Prepares an Android SDK for tests on Windows or macOS by downloading that platform's archive
 * into the persistent cache. The tool's NDK paths point inside the extracted root. The preparer
 * then makes sure the NDK bundle folder and an empty ndk-stack file exist.
 */
package com.jetbrains.rider.test.tooling.tools

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.test.framework.downloadAndExtractTestToolArchiveArtifactIntoPersistentCache

class AndroidSdkTestToolPreparer(private val windowsPackageName: String, private val macOsPackageName: String) : TestToolPreparer<AndroidSdkTestTool>() {

    override val name: String get() {
        return "Android SDK"
    }

    override fun canPrepare(): Boolean {
        // Any other platform is refused, since there are only Windows and macOS archives.
        return SystemInfo.isWindows || SystemInfo.isMac
    }

    override fun prepare(): AndroidSdkTestTool {
        // Windows is checked first, so every non-Windows run that gets here uses the macOS
        // archive.
        val archiveLocation = if (SystemInfo.isWindows) windowsPackageName else macOsPackageName
        val androidSdkRoot = downloadAndExtractTestToolArchiveArtifactIntoPersistentCache("https://packages.example/files/p/net/test-data/$archiveLocation")
        val androidSdkTestTool = AndroidSdkTestTool(androidSdkRoot)
        // The bundle folder must exist before the file is created inside it.
        androidSdkTestTool.ndkBundle.mkdirs()

        // Create an empty ndk-stack file (a file, not a directory) inside the NDK bundle
        androidSdkTestTool.ndkStack.createNewFile()
        if (!androidSdkTestTool.ndkStack.exists()) {
            androidSdkTestTool.ndkStack.createNewFile()
        }
        return androidSdkTestTool
    }
}
