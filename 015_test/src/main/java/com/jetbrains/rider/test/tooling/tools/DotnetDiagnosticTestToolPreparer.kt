/*
 * Downloads a per-OS, per-architecture archive of a named .NET diagnostic tool at a fixed version
 * into a persistent cache and wraps its executable as a DotnetDiagnosticTestTool, with canPrepare
 * deferring to isDotnetDiagnosticToolsSupported.
 */
package com.jetbrains.rider.test.tooling.tools

import com.intellij.openapi.util.SystemInfo
import com.intellij.util.system.CpuArch
import com.intellij.util.system.OS
import com.jetbrains.rider.test.framework.downloadAndExtractTestToolArchiveArtifactIntoPersistentCache
import com.jetbrains.rider.test.scriptingApi.isDotnetDiagnosticToolsSupported

class DotnetDiagnosticTestToolPreparer(
    private val dotnetTool: String,
    private val version: String,
) : TestToolPreparer<DotnetDiagnosticTestTool>() {
    override val name: String get() {
        return if (SystemInfo.isWindows) "$dotnetTool.exe" else dotnetTool
    }

    override fun canPrepare(): Boolean = isDotnetDiagnosticToolsSupported()

    override fun prepare(): DotnetDiagnosticTestTool {
        val os = OS.CURRENT.name.lowercase()
        val arch = CpuArch.CURRENT.name.lowercase()
        // OS and CPU names are the lowercased enum constant names, so for example tool
        // dotnet-trace at version 8.0 on Linux x86_64 gives dotnet-trace-8.0-linux-x86_64.zip.
        val zipFileName = "$dotnetTool-$version-$os-$arch.zip"
        val root = downloadAndExtractTestToolArchiveArtifactIntoPersistentCache("https://packages.jetbrains.team/files/p/net/test-data/$zipFileName")
        // Resolving name means the Windows path gets the .exe suffix.
        return DotnetDiagnosticTestTool(root.canonicalFile.resolve(name))
    }
}
