/*
 * Gives the paths inside an installed .NET SDK folder and runs dotnet commands through its
 * executable; every path is derived from the root each time it is read.
 */
package com.jetbrains.rider.test.tooling.tools

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.test.scriptingApi.div
import com.jetbrains.rider.test.scriptingApi.runDotNetCommand
import com.jetbrains.rider.test.settings.SdkVersionInstance
import java.io.File
import kotlin.io.readText
import kotlin.io.resolve
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

class DotNetSdkTestTool(root: File, val sdk: SdkVersionInstance) : TestTool(root) {
    val dotnetExecutable get() = root / if (SystemInfo.isWindows) "dotnet.exe" else "dotnet"

    val sdkVersionFolder get() = root.resolve("sdk").resolve(sdk.version.fullVersion)

    val msbuildDll get() = sdkVersionFolder.resolve("MSBuild.dll")

    /**
     * Keeps the text up to the first dot and puts "0" after it, so "17.8.3" becomes "17.0".
     */
    val msbuildVersion get() = sdkVersionFolder.resolve("minimumMSBuildVersion").readText().replaceAfter(".", "0")

    fun run(command: Array<String>, timeout: Duration = 1.minutes) {
        runDotNetCommand(dotnetExecutable.absolutePath, command.toList(), timeout)
    }
}
