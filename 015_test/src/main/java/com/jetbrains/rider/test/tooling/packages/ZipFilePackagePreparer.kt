/*
 * Downloads a named zip archive from the test-data package store and extracts it into the
 * persistent cache. The extracted folder is wrapped as a package, and preparation is allowed on
 * every platform.
 */
package com.jetbrains.rider.test.tooling.packages

import com.jetbrains.rider.test.framework.downloadAndExtractTestToolArchiveArtifactIntoPersistentCache
import com.jetbrains.rider.test.tooling.tools.TestToolPreparer

class ZipFilePackagePreparer(private val zipFileName: String) : TestToolPreparer<ZipFilePackage>() {

    override val name: String get() {
        return "Zip file"
    }

    override fun canPrepare(): Boolean {
        return true
    }

    override fun prepare(): ZipFilePackage {
        // The canonical form gives the package an absolute path with no relative segments.
        val zipFile = downloadAndExtractTestToolArchiveArtifactIntoPersistentCache("https://packages.example/files/p/net/test-data/$zipFileName").canonicalFile
        return ZipFilePackage(zipFile)
    }
}
