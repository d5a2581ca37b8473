/*
 * Holds the environment a test needs, such as build tool, Mono, SDKs, Xamarin, IIS Express, SQL
 * Server Data Tools, multiple backends and DPA. It is built from an optional TestSettings
 * annotation through getFromAnnotation. The properties are mutable because the factory starts from
 * an all-default instance and then overwrites each field from the annotation. With no annotation,
 * every property keeps its default.
 */
package com.jetbrains.rider.test.settings

import com.jetbrains.rider.test.annotations.TestSettings
import com.jetbrains.rider.test.enums.BuildTool
import com.jetbrains.rider.test.enums.IISExpress
import com.jetbrains.rider.test.enums.Mono
import com.jetbrains.rider.test.enums.SqlServerDataToolsVersion
import com.jetbrains.rider.test.enums.sdk.SdkVersion

data class TestSettingsInstance(
    var buildTool: BuildTool = BuildTool.NONE,
    var mono: Mono = Mono.NONE,
    var sdk: SdkVersionInstance = SdkVersionInstance(SdkVersion.NONE),
    var additionalSdks: List<SdkVersionInstance> = listOf(),
    var requireXamarin: Boolean = false,
    var iiSExpress: IISExpress = IISExpress.NotRequired,
    var sqlServerDataTools: SqlServerDataToolsVersion = SqlServerDataToolsVersion.NotRequired,
    var allowMultipleBackends: Boolean = false,
    var enableDpa: Boolean = false
) {

    companion object {
        /**
         * A missing annotation yields the defaults, which means no SDK, no Mono and nothing else
         * required.
         */
        fun getFromAnnotation(testSettings: TestSettings?): TestSettingsInstance {
            val instance = TestSettingsInstance()
            if (testSettings == null) {
                return instance
            }

            instance.iiSExpress = testSettings.iisExpress
            instance.requireXamarin = testSettings.requireXamarin
            instance.allowMultipleBackends = testSettings.allowMultipleBackends
            instance.enableDpa = testSettings.enableDpa
            instance.sqlServerDataTools = testSettings.sqlServerDataTools
            instance.buildTool = testSettings.buildTool
            // The annotation's workloads are copied into a List so that SdkVersionInstance
            // compares them through its order-insensitive equality.
            instance.sdk = SdkVersionInstance(
                version = testSettings.sdkVersion,
                binaryVersion = testSettings.sdkBinaryVersion,
                workloads = testSettings.sdkWorkloads.toList()
            )
            instance.mono = testSettings.mono
            // Each additional SDK takes the main sdkBinaryVersion and gets no workloads. For
            // example, two extra versions give two instances that share that binary version.
            instance.additionalSdks = testSettings.additionalSdkVersions.map {
                SdkVersionInstance(it, testSettings.sdkBinaryVersion)
            }

            return instance
        }
    }
}
