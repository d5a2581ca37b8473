/*
 * Mutable holder for optional toolset paths, versions and a download flag; every field defaults to
 * null or false, so callers set only what they need.
 */
package com.jetbrains.rider.test.scriptingApi

/**
 * As a data class, equality and copy cover all eight properties.
 */
data class ToolsetSettingsData(
        var monoExePath: String? = null,
        var customBuildToolPath: String? = null,
        var msbuildVersion: String? = null,
        var mtouchSdkRootPath: String? = null,
        var windows10SdkEnv: String? = null,
        var dotNetX64CliExePath: String? = null,
        var dotNetCliExePath: String? = null,
        var autoDownloadNetSdk: Boolean = false

)
