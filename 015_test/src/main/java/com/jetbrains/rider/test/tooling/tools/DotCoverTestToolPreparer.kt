/*
 * Downloads the named dotCover archive into the persistent cache and wraps the extracted folder as
 * a tool. Preparation runs only on Windows, which matches the .exe entry point.
 */
package com.jetbrains.rider.test.tooling.tools

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.test.framework.downloadAndExtractTestToolArchiveArtifactIntoPersistentCache

class DotCoverTestToolPreparer(private val dotCoverPackageName: String) : TestToolPreparer<DotCoverTestTool>() {

    override val name: String get() {
        return "DotCover"
    }

    override fun canPrepare(): Boolean {
        return SystemInfo.isWindows
    }

    override fun prepare(): DotCoverTestTool {
        val dotCoverPackage = "https://packages.example/files/p/net/test-data/$dotCoverPackageName"
        val dotCoverRoot = downloadAndExtractTestToolArchiveArtifactIntoPersistentCache(dotCoverPackage)
        return DotCoverTestTool(dotCoverRoot)
    }
}
