/*
 * Exposes backend settings as mutable Kotlin properties for tests, where each read and write goes
 * through a property delegate built from a slash-separated key path. The client session is passed
 * to the base class. Most entries use string or Boolean delegates. Two enum-typed entries convert
 * stored names with lambdas, and two properties are bound to named environment variables instead
 * of setting keys.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rider.model.MonitoringStartMode
import com.jetbrains.rider.model.SolutionAnalysisWarningsMode

@Suppress("PrivatePropertyName", "SpellCheckingInspection")
class BackendSettingsEditor(session: ClientAppSession) : BackendSettingsEditorBase(session) {
  /**
   * Each key is a plain string literal passed to the delegate, so a mistyped path still compiles.
   */
  var monoExePath by StringSetting("Environment/Hierarchy/Build/BuildTool/MonoExePath")
  var mtouchSdkRootPath by StringSetting("Environment/Hierarchy/Build/Xamarin/MtouchSdkRootPath")
  var dotNetCliExePath by StringSetting("Environment/Hierarchy/Build/BuildTool/DotNetCliExePath")
  var dotNetX64CliExePath by StringSetting("Environment/Hierarchy/Build/BuildTool/DotNetX64CliExePath")
  var autoDownloadNetSDK by BooleanSetting("Environment/Hierarchy/Build/BuildTool/AutoDownloadSdk")
  var msbuildVersion by StringSetting("Environment/Hierarchy/Build/BuildTool/MsbuildVersion")
  var customBuildToolPath by StringSetting("Environment/Hierarchy/Build/BuildTool/CustomBuildToolPath")
  /**
   * The lambda maps a stored name to the enum with valueOf. A null name stays null, and a name
   * matching no constant makes valueOf throw IllegalArgumentException.
   */
  var configRestoreEnabled by SettingDelegate<NuGetOptionConfigPolicy?>("Environment/Hierarchy/NuGetOptions/ConfigRestoreEnabled") { name ->
    name?.let { NuGetOptionConfigPolicy.valueOf(it) }
  }

  // Environment variables
  var windows10SdkEnv by StringEnvVar("RIDER_WINDOWS10_SDK_DIR")
  var msBuildEnableWorkloadResolver by BooleanEnvVar("MSBuildEnableWorkloadResolver")

  var dpaEnabled by OptionalBooleanSetting("Dpa/IsEnabled/@EntryValue")
  var dpaEnabledInDebug by BooleanSetting("Dpa/IsEnabledInDebug/@EntryValue")
  // A missing value reads as Disabled
  var monitoringStartMode by OptionalSettingDelegate<MonitoringStartMode>("Monitoring/StartMode/@EntryValue") { name ->
    name?.let { MonitoringStartMode.valueOf(it) } ?: MonitoringStartMode.Disabled
  }

  /**
   * The 32-bit and 64-bit locations are separate keys, so a test needing both must set each one.
   */
  var iisExpress32BitPath by StringSetting("IisExpress/IisExpress32BitPath")
  var iisExpress64BitPath by StringSetting("IisExpress/IisExpress64BitPath")
  var aspNetCoreModule32BitPath by StringSetting("IisExpress/AspNetCoreModule32BitPath")
  var aspNetCoreModule64BitPath by StringSetting("IisExpress/AspNetCoreModule64BitPath")
  var solutionBuilderLoggingEnabled by BooleanSetting("Environment/Hierarchy/Build/SolutionBuilderNext/EnableLogging")
  var solutionBuilderLogFolder by StringSetting("Environment/Hierarchy/Build/SolutionBuilderNext/FileLoggerFolder")
  var solutionBuilderLogToFile by BooleanSetting("Environment/Hierarchy/Build/SolutionBuilderNext/LogToFile")
  var solutionBuilderUserLogFolder by StringSetting("Environment/Hierarchy/Build/SolutionBuilderNext/UserFileLoggerFolder")
  /**
   * Same conversion as configRestoreEnabled: null stays null, and an unknown name throws from
   * valueOf.
   */
  var sweaWarningsMode by SettingDelegate<SolutionAnalysisWarningsMode?>("CodeInspection/Highlighting/SweaWarningsMode") { name ->
    name?.let { SolutionAnalysisWarningsMode.valueOf(it) }
  }

  var isAutomaticThreadDumpCollectionAllowed by BooleanSetting("Environment/RiderPrimaryThreadWatchdog/IsAutomaticThreadDumpCollectionAllowed")
  /**
   * Declared with the string delegate rather than the Boolean one, so callers pass the raw text
   * value.
   */
  var solutionWatchdogEnableOverride by StringSetting("SolutionWatchdog/EnableOverride")
  var ssdtLocation by StringSetting("SqlProj/SsdtLocation")
  var indexEngine by BooleanSetting("CppUnrealEngine/IndexEngine")
  var indexThirdPartyCode by BooleanSetting("CppUnrealEngine/IndexThirdPartyCode")
  var indexPlugins by BooleanSetting("CppUnrealEngine/IndexPlugins")
  /**
   * Also a string setting despite its flag-like name, unlike the three Boolean index settings
   * above it.
   */
  var useModuleLikeForcedIncludes by StringSetting("CppUnrealEngine/UseModuleLikeForcedIncludes")
}
