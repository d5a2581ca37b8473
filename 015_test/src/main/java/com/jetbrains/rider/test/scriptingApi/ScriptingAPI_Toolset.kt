/*
 * Builds a ToolsetSettingsData from the test environment settings and copies it into a
 * BackendSettingsEditor. calculateToolsetSettingsData first validates how the SDK, build tool and
 * Mono settings combine. It then fills one shared object with .NET SDK, Mono and MSBuild fields,
 * in that order. The order matters: the SDK step sets the build tool path for BuildTool.SDK, and
 * the MSBuild step later overwrites that path for every other build tool.
 * setUpPreparedToolsetSettings then applies the result and skips optional fields that were never
 * set.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.util.system.CpuArch
import com.intellij.util.system.OS
import com.jetbrains.rider.test.enums.BuildTool
import com.jetbrains.rider.test.enums.Mono
import com.jetbrains.rider.test.enums.sdk.SdkBinaryVersion
import com.jetbrains.rider.test.enums.sdk.SdkVersion
import com.jetbrains.rider.test.settings.SdkVersionInstance
import com.jetbrains.rider.test.settings.TestSettingsInstance
import com.jetbrains.rider.test.tooling.get
import com.jetbrains.rider.test.tooling.testTools
import com.jetbrains.rider.test.tooling.tools.DotNetComplexSdkPreparer
import com.jetbrains.rider.test.tooling.tools.DotNetSdkTestTool

/**
 * Builds a DotNetComplexSdkPreparer from the main SDK and any extra SDKs and returns the
 * DotNetSdkTestTool from its value property.
 */
private fun prepareComplexSdk(mainSdkVersion: SdkVersionInstance,
                              sdkVersions: List<SdkVersionInstance> = emptyList()): DotNetSdkTestTool =
  DotNetComplexSdkPreparer(mainSdkVersion, sdkVersions).value

/**
 * Maps the requested SDK version onto the .NET CLI fields. NONE, AUTODETECT and AUTODOWNLOAD each
 * set one fixed value or flag, while any concrete version resolves a real SDK and takes its
 * executable paths.
 */
private fun ToolsetSettingsData.calculateDotNetSdkSettings(testEnvironmentSettings: TestSettingsInstance) {
  when (testEnvironmentSettings.sdk.version) {
    SdkVersion.NONE -> dotNetCliExePath = "invalid dotnet path"
    SdkVersion.AUTODETECT -> dotNetCliExePath = ""
    SdkVersion.AUTODOWNLOAD -> autoDownloadNetSdk = true
    else -> {
      // The combined SDK path is taken when either additional SDKs or workloads are requested; for
      // example, one workload with no extra SDKs still goes through prepareComplexSdk.
      val dotNetSdk = when {
        // No additional SDKs and no workloads: take the plain SDK from the test tools
        testEnvironmentSettings.additionalSdks.isEmpty() &&
        testEnvironmentSettings.sdk.workloads.isEmpty() -> testTools().build.dotNetSdk.get(testEnvironmentSettings.sdk)
        // Otherwise combine the main SDK with the additional SDKs into a complex SDK
        else -> prepareComplexSdk(testEnvironmentSettings.sdk, testEnvironmentSettings.additionalSdks)
      }
      // On an Arm64 host that asks for the Intel64 SDK build, the same executable is also recorded
      // as the x64 CLI path, so both fields point to one file.
      if (CpuArch.isArm64() && testEnvironmentSettings.sdk.binaryVersion == SdkBinaryVersion.INTEL64) {
        dotNetX64CliExePath = dotNetSdk.dotnetExecutable.absolutePath
      }
      dotNetCliExePath = dotNetSdk.dotnetExecutable.absolutePath
      // For BuildTool.SDK, the MSBuild shipped with this SDK becomes the build tool;
      // calculateMSBuildToolSettings returns early for SDK, so these values are not overwritten.
      if (setOf(BuildTool.SDK).contains(testEnvironmentSettings.buildTool)) {
        customBuildToolPath = dotNetSdk.msbuildDll.absolutePath
        msbuildVersion = dotNetSdk.msbuildVersion
      }
    }
  }
}

/**
 * Windows with ALL_PLATFORMS is matched before the else branch, while Windows with UNIX_ONLY falls
 * through and assigns nothing.
 */
private fun ToolsetSettingsData.calculateMonoSettings(testEnvironmentSettings: TestSettingsInstance) {
  when {
    testEnvironmentSettings.mono == Mono.NONE -> monoExePath = "invalid mono path"
    testEnvironmentSettings.mono == Mono.AUTODETECT -> monoExePath = ""
    testEnvironmentSettings.mono == Mono.ALL_PLATFORMS &&
    OS.CURRENT == OS.Windows -> monoExePath = testTools().build.mono.monoExecutable.absolutePath
    else -> {
      if (setOf(Mono.UNIX_ONLY, Mono.ALL_PLATFORMS).contains(testEnvironmentSettings.mono)) {
        when (OS.CURRENT) {
          // macOS also records the mtouch SDK root taken from the same Mono tool.
          OS.macOS -> {
            monoExePath = testTools().build.mono.monoExecutable.absolutePath
            mtouchSdkRootPath = testTools().build.mono.mtouchSdkRoot.absolutePath
          }
          // Linux gets an empty Mono path even when UNIX_ONLY or ALL_PLATFORMS is requested.
          OS.Linux -> {
            monoExePath = ""
          }
          else -> {}
        }
      }
    }
  }
}

/**
 * Picks the MSBuild for build tools other than SDK: Mono's MSBuild on macOS and Linux, an MSBuild
 * looked up by build tool on Windows, and an error on any other OS.
 */
private fun ToolsetSettingsData.calculateMSBuildToolSettings(testEnvironmentSettings: TestSettingsInstance) {
  if (testEnvironmentSettings.buildTool == BuildTool.SDK) return
  when (testEnvironmentSettings.buildTool) {
    BuildTool.SDK -> return
    BuildTool.FULL, BuildTool.XAMARIN, BuildTool.CPP -> {
      when (OS.CURRENT) {
        OS.macOS -> {
          customBuildToolPath = testTools().build.mono.msbuildDll.absolutePath
          msbuildVersion = testTools().build.mono.msbuildVersion
        }
        OS.Linux -> {
          customBuildToolPath = testTools().build.mono.msbuildDll.absolutePath
          msbuildVersion = testTools().build.mono.msbuildVersion
        }
        OS.Windows -> {
          val jetBrainsMSBuild = testTools().build.msBuild.get(testEnvironmentSettings.buildTool)
          customBuildToolPath = jetBrainsMSBuild.msbuildExecutable.absolutePath
          msbuildVersion = jetBrainsMSBuild.msbuildVersion
          // The Windows 10 SDK path is passed on only when that directory exists on disk.
          if (jetBrainsMSBuild.windows10SdkRoot.exists()) {
            windows10SdkEnv = jetBrainsMSBuild.windows10SdkRoot.absolutePath
          }
        }
        else -> error("Unsupported OS: ${OS.CURRENT}")
      }
    }
    // Unreal uses the x64 MSBuild executable on Windows; on macOS and Linux only an empty path is
    // set and msbuildVersion is left untouched.
    BuildTool.UNREAL -> {
      when (OS.CURRENT) {
        OS.macOS, OS.Linux -> customBuildToolPath = ""
        OS.Windows -> {
          val jetBrainsMSBuild = testTools().build.msBuild.get(testEnvironmentSettings.buildTool)
          customBuildToolPath = jetBrainsMSBuild.msbuildExecutableX64.absolutePath
          msbuildVersion = jetBrainsMSBuild.msbuildVersion
          if (jetBrainsMSBuild.windows10SdkRoot.exists()) {
            windows10SdkEnv = jetBrainsMSBuild.windows10SdkRoot.absolutePath
          }
        }
        else -> error("Unsupported OS: ${OS.CURRENT}")
      }
    }
    BuildTool.NONE -> customBuildToolPath = "invalid build tool path"
    BuildTool.AUTODETECT -> customBuildToolPath = ""
  }
}

/**
 * Throws IllegalStateException through error in three cases: BuildTool.SDK without a version that
 * isDefinedVersion accepts, BuildTool.FULL on Linux or macOS without UNIX_ONLY or ALL_PLATFORMS
 * Mono, and Xamarin on Linux.
 */
fun validateToolsetSettings(tes: TestSettingsInstance) {
  if (!tes.sdk.version.isDefinedVersion()) {
    if (tes.buildTool == BuildTool.SDK) {
      error("Can't take build tool from SDK when sdkVersion is not defined, specify sdkVersion explicitly")
    }
  }
  if (setOf(OS.Linux, OS.macOS).contains(OS.CURRENT) &&
      tes.buildTool == BuildTool.FULL) {
    if (!setOf(Mono.UNIX_ONLY, Mono.ALL_PLATFORMS).contains(tes.mono)) {
      error("Can't set up BuildTool.FULL on Unix-platforms without Mono")
    }
  }
  if (tes.buildTool == BuildTool.XAMARIN && OS.CURRENT == OS.Linux) {
    error("Can't set up BuildTool.XAMARIN on Linux platforms")
  }
}

/**
 * Validation runs before any field is filled, so an invalid setup fails before any test tool is
 * requested.
 */
fun calculateToolsetSettingsData(testEnvironmentSettings: TestSettingsInstance): ToolsetSettingsData {
  val toolsetSettingsData = ToolsetSettingsData()
  validateToolsetSettings(testEnvironmentSettings)
  toolsetSettingsData.calculateDotNetSdkSettings(testEnvironmentSettings)
  toolsetSettingsData.calculateMonoSettings(testEnvironmentSettings)
  toolsetSettingsData.calculateMSBuildToolSettings(testEnvironmentSettings)
  return toolsetSettingsData
}

fun BackendSettingsEditor.setUpPreparedToolsetSettings(toolsetSettingsData: ToolsetSettingsData) {
  customBuildToolPath = toolsetSettingsData.customBuildToolPath
  monoExePath = toolsetSettingsData.monoExePath
  dotNetCliExePath = toolsetSettingsData.dotNetCliExePath
  autoDownloadNetSDK = toolsetSettingsData.autoDownloadNetSdk
  // Optional fields are copied only when they are non-null, so the editor keeps its current value
  // for each one left unset.
  toolsetSettingsData.msbuildVersion?.let { msbuildVersion = it }
  toolsetSettingsData.mtouchSdkRootPath?.let { mtouchSdkRootPath = it }
  toolsetSettingsData.windows10SdkEnv?.let { windows10SdkEnv = it }
  toolsetSettingsData.dotNetX64CliExePath?.let { dotNetX64CliExePath = it }
}
