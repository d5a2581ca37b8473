/*
 * Supplies tools for tests: the .NET SDK is prepared per requested version and cached, while every
 * other tool property gets its value from NotAvailableTestTool through Kotlin property delegation.
 */
package com.jetbrains.rider.test.tooling.manager

import com.jetbrains.rider.test.settings.SdkVersionInstance
import com.jetbrains.rider.test.tooling.manager.TestToolsManager.*
import com.jetbrains.rider.test.tooling.tools.DotNetSdkTestTool
import com.jetbrains.rider.test.tooling.tools.DotNetSdkTestToolPreparer
import com.jetbrains.rider.test.tooling.tools.MonoTestTool
import com.jetbrains.rider.test.tooling.tools.NotAvailableTestTool

class PublicTestToolsManager : TestToolsManager {
  override val build = object : Build {
    override val dotNetSdk: Build.DotNet = object: Build.DotNet {
      // Holds one tool per SDK version, so repeated get calls for a version return the first
      // prepared instance.
      private val dotNetSdkPackages = mutableMapOf<SdkVersionInstance, DotNetSdkTestTool>()
      override fun get(sdkVersion: SdkVersionInstance): DotNetSdkTestTool {
        return dotNetSdkPackages.getOrPut(sdkVersion) {
          // Runs only on a cache miss for that version.
          DotNetSdkTestToolPreparer(sdkVersion, "https://downloads.example/resources/dotnet/releases").value
        }
      }
    }

    override val mono: MonoTestTool by NotAvailableTestTool
    override val msBuild: Build.MSBuild by NotAvailableTestTool
  }

  /**
   * Each read of these properties calls the delegate's getValue.
   */
  override val android: Android by NotAvailableTestTool
  override val diagnostics: Diagnostics by NotAvailableTestTool
  override val iisExpress: IISExpress by NotAvailableTestTool
  override val ssdt: SSDT by NotAvailableTestTool
}
