/*
 * Wraps the extracted artifact root in SqlServerDataToolsFromVS, passing the optional
 * versionFolder along.
 */
package com.jetbrains.rider.test.tooling.tools

import java.io.File

class SqlServerDataToolsFromVSPreparer(artifactName: String, private val versionFolder: String? = null) 
    : SqlServerDataToolsPreparer(artifactName) {
    override fun createPackage(root: File): SqlServerDataTools {
        return SqlServerDataToolsFromVS(root, versionFolder)
    }    
}
