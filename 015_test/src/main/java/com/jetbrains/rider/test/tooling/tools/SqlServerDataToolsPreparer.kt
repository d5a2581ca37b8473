/*
 * Downloads a named archive artifact into a persistent cache and hands the extracted root to
 * createPackage, which subclasses implement to build the concrete tool.
 */
package com.jetbrains.rider.test.tooling.tools

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.test.framework.downloadAndExtractTestToolArchiveArtifactIntoPersistentCache
import java.io.File

abstract class SqlServerDataToolsPreparer(private val artifactName: String) : TestToolPreparer<SqlServerDataTools>() {
    override val name: String
        get() = artifactName
    /**
     * Only Windows qualifies; elsewhere the inherited value getter throws before prepare is
     * called.
     */
    override fun canPrepare(): Boolean {
        return SystemInfo.isWindows
    }

    override fun prepare(): SqlServerDataTools {
        val root = downloadAndExtractTestToolArchiveArtifactIntoPersistentCache(
            "https://packages.example/files/p/net/test-data/$artifactName")

        return createPackage(root)
    }
    
    abstract fun createPackage(root: File): SqlServerDataTools
}
