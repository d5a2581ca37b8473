/*
 * Provides a global accessor to the shared TestToolsManager instance, plus index operators that
 * map test requirement enums to concrete tool objects on the matching manager section. Values
 * meaning "not required" or unsupported throw a plain Exception rather than returning null.
 */
package com.jetbrains.rider.test.tooling

import com.jetbrains.rider.test.enums.BuildTool
import com.jetbrains.rider.test.enums.IISExpress
import com.jetbrains.rider.test.enums.SqlServerDataToolsVersion
import com.jetbrains.rider.test.enums.sdk.SdkVersion
import com.jetbrains.rider.test.settings.SdkVersionInstance
import com.jetbrains.rider.test.tooling.manager.TestToolsManager
import com.jetbrains.rider.test.tooling.tools.DotNetSdkTestTool
import com.jetbrains.rider.test.tooling.tools.IISExpressTestTool
import com.jetbrains.rider.test.tooling.tools.JetBrainsMSBuildTestTool
import com.jetbrains.rider.test.tooling.tools.SqlServerDataTools

fun testTools(): TestToolsManager = TestToolsManager.instance

/**
 * Wraps the enum in SdkVersionInstance and delegates to the section's own get overload.
 */
operator fun TestToolsManager.Build.DotNet.get(sdkVersion: SdkVersion): DotNetSdkTestTool = get(SdkVersionInstance(sdkVersion))

/**
 * Only XAMARIN, CPP, UNREAL and FULL resolve to a tool; any other BuildTool throws, so callers
 * should index only when a JetBrains MSBuild is needed.
 */
operator fun TestToolsManager.Build.MSBuild.get(buildTool: BuildTool): JetBrainsMSBuildTestTool = when (buildTool) {
    BuildTool.XAMARIN -> bundledWithXamarin
    // CPP and UNREAL share the same tool.
    BuildTool.CPP, BuildTool.UNREAL -> bundledWithCpp
    BuildTool.FULL -> bundledWithFSharp
    else -> throw Exception("JetBrains MSBuild is not required when build tool $buildTool")
}

/**
 * NotRequired throws instead of yielding a tool.
 */
operator fun TestToolsManager.IISExpress.get(iisExpress: IISExpress): IISExpressTestTool = when (iisExpress) {
    IISExpress.X64 -> x64
    IISExpress.X86 -> x86
    IISExpress.NotRequired -> throw Exception("IIS is not required. IIS Platform is not specified")
}

/**
 * Each version maps to its same-named property; since this when is an exhaustive expression, a new
 * enum constant will not compile until it gets a branch here.
 */
operator fun TestToolsManager.SSDT.get(requirement: SqlServerDataToolsVersion): SqlServerDataTools = when (requirement) {
    SqlServerDataToolsVersion.VS17_15_1 -> vs17_15_1
    SqlServerDataToolsVersion.VS19_16_0 -> vs19_16_0
    SqlServerDataToolsVersion.VS22_17_0 -> vs22_17_0
    SqlServerDataToolsVersion.VS22_17_2 -> vs22_17_2
    SqlServerDataToolsVersion.VS22_17_7_5_0 -> vs22_17_7_5_0
    SqlServerDataToolsVersion.VS22_17_12_1 -> vs22_17_12_1
    SqlServerDataToolsVersion.NotRequired -> throw Exception("SSDT is not required")
}
