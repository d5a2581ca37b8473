/*
 * Contract for preparing NuGet configs and reporting the packages used.
 */
package com.jetbrains.rider.test.framework.nugetFbManager

interface NuGetFallbackFolderManager {
    fun prepareNugetConfigs()
    fun dumpUsedNugets()
}
