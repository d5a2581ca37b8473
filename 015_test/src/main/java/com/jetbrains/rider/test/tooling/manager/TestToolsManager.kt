/*
 * Declares the tools that tests can request, grouped by area into nested interfaces for Android,
 * build, diagnostics, IIS Express and SQL Server Data Tools. A single shared manager is reached
 * through the companion, which leaves the choice of implementation to TestToolsManagerFactory.
 */
package com.jetbrains.rider.test.tooling.manager

import com.jetbrains.rider.test.settings.SdkVersionInstance
import com.jetbrains.rider.test.tooling.tools.AndroidSdkTestTool
import com.jetbrains.rider.test.tooling.tools.DotCoverTestTool
import com.jetbrains.rider.test.tooling.tools.DotNetSdkTestTool
import com.jetbrains.rider.test.tooling.tools.DotnetDiagnosticTestTool
import com.jetbrains.rider.test.tooling.tools.IISExpressTestTool
import com.jetbrains.rider.test.tooling.tools.JdkTestTool
import com.jetbrains.rider.test.tooling.tools.JetBrainsMSBuildTestTool
import com.jetbrains.rider.test.tooling.tools.MonoTestTool
import com.jetbrains.rider.test.tooling.tools.SqlServerDataTools

interface TestToolsManager {
  companion object {
    /**
     * Kotlin's default lazy is synchronized, so the factory runs once, on first access. Every
     * later read returns that same manager.
     */
    val instance: TestToolsManager by lazy {
      TestToolsManagerFactory.create()
    }
  }

  val android: Android
  val build: Build
  val diagnostics: Diagnostics
  val iisExpress: IISExpress
  val ssdt: SSDT

  interface Android {
    val jdk: JdkTestTool
    val mauiSdk: AndroidSdkTestTool
    val xamarinSdk: AndroidSdkTestTool
  }

  interface Build {
    val dotNetSdk: DotNet
    val mono: MonoTestTool
    val msBuild: MSBuild

    interface DotNet {
      /**
       * Declared as an operator so callers can write dotNetSdk[version] to get the tool for that
       * SDK version.
       */
      operator fun get(sdkVersion: SdkVersionInstance): DotNetSdkTestTool
    }

    interface MSBuild {
      val bundledWithCpp: JetBrainsMSBuildTestTool
      val bundledWithFSharp: JetBrainsMSBuildTestTool
      val bundledWithXamarin: JetBrainsMSBuildTestTool
    }
  }

  interface Diagnostics {
    val dotnetDump: DotnetDiagnosticTestTool
    val dotnetStack: DotnetDiagnosticTestTool
    val dotCover: DotCoverTestTool
    val procDump: DotnetDiagnosticTestTool
  }

  interface IISExpress {
    val x64: IISExpressTestTool
    val x86: IISExpressTestTool
  }

  interface SSDT {
    val vs17_15_1: SqlServerDataTools
    val vs19_16_0: SqlServerDataTools
    val vs22_17_0: SqlServerDataTools
    val vs22_17_2: SqlServerDataTools
    val vs22_17_7_5_0: SqlServerDataTools
    val vs22_17_12_1: SqlServerDataTools
  }
}
