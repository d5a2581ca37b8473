/*
 * Maps an extracted MSBuild bundle root to MSBuild executables and a Windows 10 SDK folder under
 * DotFiles, reporting fixed version strings.
 */
package com.jetbrains.rider.test.tooling.tools

import com.jetbrains.rider.test.scriptingApi.div
import java.io.File

class JetBrainsMSBuildTestTool(root: File): TestTool(root) {
    private val msbuildBinDir: File get() = root / "DotFiles" / "MSBuild" / "Current" / "Bin"
    val msbuildVersion: String = "custom"
    val msbuildExecutable: File get() = msbuildBinDir / "MSBuild.exe"
    /**
     * Unlike msbuildExecutable, this getter checks that the amd64 build exists and throws
     * IllegalStateException if it is absent.
     */
    val msbuildExecutableX64: File get() {
        val x64: File = msbuildBinDir / "amd64" / "MSBuild.exe"
        if (!x64.exists()) {
            error("No $x64 was found")
        }
        return x64
    }

    val windows10SdkRoot: File get() = root / "DotFiles" / "Windows" / "10"
    val windows10SdkVersion: String = "10.0.17134.0"
}
