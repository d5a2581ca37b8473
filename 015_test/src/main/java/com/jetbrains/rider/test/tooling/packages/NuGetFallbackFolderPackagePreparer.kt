/*
 * Fills a NuGet fallback folder from a package list and wraps the folder it returns as a test
 * tool. The list file is read from the supplied function only when prepare runs. By default,
 * packages are also copied from the default NuGet cache. The step always reports that it can run.
 */
package com.jetbrains.rider.test.tooling.packages

import com.jetbrains.rider.test.framework.NuGetFallbackDirSetupHelper
import com.jetbrains.rider.test.scriptingApi.killVBCSCompilerProcesses
import com.jetbrains.rider.test.tooling.tools.TestToolPreparer
import java.io.File

class NuGetFallbackFolderPackagePreparer(
    private val getNugetListFile: () -> File,
    private val nugetSourceRepoDirName: File,
    private val nugetFallbackDir:File,
    private val copyFromDefaultNugetCache: Boolean = true) : TestToolPreparer<NuGetFallbackFolderPackage>() {

    override val name: String get() {
        return "NuGet Fallback Folder from Space NuGet Gallery"
    }

    override fun canPrepare(): Boolean {
        return true
    }

    override fun prepare(): NuGetFallbackFolderPackage {
        // VBCSCompiler processes are killed before and after the download, so none of them stay
        // running across this step.
        killVBCSCompilerProcesses()
        val fallbackFolderInCache = NuGetFallbackDirSetupHelper.downloadAndExtractNugets(getNugetListFile(), nugetSourceRepoDirName, nugetFallbackDir, copyFromDefaultNugetCache)
        killVBCSCompilerProcesses()
        return NuGetFallbackFolderPackage(fallbackFolderInCache)
    }
}
