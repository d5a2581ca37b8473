/*
 * Offers IIS Express only on Windows, downloading the named package into the persistent cache and
 * wrapping the extracted directory as an IISExpressTestTool. The package name is used as the full
 * archive file name, so it must carry its extension.
 */
package com.jetbrains.rider.test.tooling.tools

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.test.framework.downloadAndExtractTestToolArchiveArtifactIntoPersistentCache

class IISExpressTestToolPreparer(
    private val iisExpressPackageName: String
) : TestToolPreparer<IISExpressTestTool>() {
    override val name: String get() = "IIS Express"

    override fun canPrepare(): Boolean = SystemInfo.isWindows

    override fun prepare(): IISExpressTestTool {
        val iisExpressDir = downloadAndExtractTestToolArchiveArtifactIntoPersistentCache(
            "https://packages.jetbrains.team/files/p/net/test-data/$iisExpressPackageName"
        )
        return IISExpressTestTool(iisExpressDir)
    }
}
