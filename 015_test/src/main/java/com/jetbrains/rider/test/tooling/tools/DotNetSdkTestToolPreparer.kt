/*
 * Downloads and extracts a single .NET SDK archive into the persistent cache and wraps the
 * extracted folder as a DotNetSdkTestTool. The archive name is built from the full SDK version,
 * the OS and the binary version. The dotnet executable is then made runnable, and on Windows the
 * HTTPS development certificate commands are run.
 */
package com.jetbrains.rider.test.tooling.tools

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.downloadAndExtractTestToolArchiveArtifactIntoPersistentCache
import com.jetbrains.rider.test.settings.SdkVersionInstance
import kotlin.time.Duration.Companion.minutes

class DotNetSdkTestToolPreparer(
    val sdk: SdkVersionInstance,
    val downloadUrl: String = "https://packages.example/files/p/net/test-data"
) : TestToolPreparer<DotNetSdkTestTool>() {

    override val name: String
        get() = "DotNet Sdk ${sdk.version.fullVersion}"

    override fun canPrepare(): Boolean = true
    override fun prepare(): DotNetSdkTestTool {
        val sdkVersionString = sdk.version.fullVersion
        val sdkBinaryVersionString = sdk.binaryVersion.value ?: sdk.getDefaultBinaryStringVersion()
        val os: String = when {
            // For full version V and binary B this yields dotnet-sdk-V-win-B.zip on Windows and
            // dotnet-sdk-V-linux-B.tar.gz on Linux, with .tar.gz used on every non-Windows OS.
            SystemInfo.isWindows -> "-win-${sdkBinaryVersionString}.zip"
            SystemInfo.isMac -> "-osx-${sdkBinaryVersionString}.tar.gz"
            SystemInfo.isLinux -> "-linux-${sdkBinaryVersionString}.tar.gz"
            else -> throw Exception("Unknown OS")
        }
        val dotNetLink = "dotnet-sdk-$sdkVersionString$os"
        val dotNetSdk = downloadAndExtractTestToolArchiveArtifactIntoPersistentCache("$downloadUrl/$dotNetLink").let { DotNetSdkTestTool(it, sdk) }
        dotNetSdk.dotnetExecutable.setExecutable(true, false)
        if (SystemInfo.isWindows)
            // The certificate steps run only on Windows, and only after the executable bit is set.
            dotNetSdk.generateAndTrustHttps()
        return dotNetSdk
    }

    // Checks the dotnet HTTPS development certificate state and generates the certificate
    private fun DotNetSdkTestTool.generateAndTrustHttps() {
        frameworkLogger.info("Checking dotnet HTTPS certificate state")
        // The result of --check is only logged and not examined, so generation always follows. The
        // two steps have limits of 2 and 3 minutes.
        run(arrayOf("dev-certs", "https", "--verbose", "--check"), 2.minutes)
        frameworkLogger.info("generate certificate")
        run(arrayOf("dev-certs", "https", "--verbose"), 3.minutes)
    }
}
