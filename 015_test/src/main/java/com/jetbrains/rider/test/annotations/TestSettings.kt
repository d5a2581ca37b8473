/*
 * Declares a runtime-retained annotation through which a test function or class states its build
 * tool, Mono, SDK versions and workloads, IIS Express, SQL Server Data Tools, Xamarin,
 * multiple-backend, DPA and Unity backend settings. Every parameter has a default, mostly NONE,
 * DEFAULT, NotRequired, empty or false, so @TestSettings can be written with no arguments.
 * unityBackend is the exception and defaults to "Mono".
 */
package com.jetbrains.rider.test.annotations

import com.jetbrains.rider.test.enums.BuildTool
import com.jetbrains.rider.test.enums.IISExpress
import com.jetbrains.rider.test.enums.Mono
import com.jetbrains.rider.test.enums.SqlServerDataToolsVersion
import com.jetbrains.rider.test.enums.sdk.SdkBinaryVersion
import com.jetbrains.rider.test.enums.sdk.SdkVersion
import com.jetbrains.rider.test.enums.sdk.SdkWorkload

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class TestSettings(
  val buildTool: BuildTool = BuildTool.NONE,
  val mono: Mono = Mono.NONE,
  val sdkVersion: SdkVersion = SdkVersion.NONE,
  val sdkBinaryVersion: SdkBinaryVersion = SdkBinaryVersion.DEFAULT,
  val sdkWorkloads: Array<SdkWorkload> = [],
  val additionalSdkVersions: Array<SdkVersion> = [],
  val iisExpress: IISExpress = IISExpress.NotRequired,
  val sqlServerDataTools: SqlServerDataToolsVersion = SqlServerDataToolsVersion.NotRequired,
  val requireXamarin: Boolean = false,
  val allowMultipleBackends: Boolean = false,
  val enableDpa: Boolean = false,
  val unityBackend: String = "Mono"
)
