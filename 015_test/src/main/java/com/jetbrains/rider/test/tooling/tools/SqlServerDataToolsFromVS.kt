/*
 * Supplies two directories under an installation root: the DAC folder, optionally narrowed by
 * versionFolder, and a Bin folder under a matching MSBuild subfolder. The getter rebuilds both on
 * every access, so each read inspects the file system again.
 */
package com.jetbrains.rider.test.tooling.tools

import com.jetbrains.rider.test.scriptingApi.div
import java.io.File

class SqlServerDataToolsFromVS(root: File, private val versionFolder: String? = null) : SqlServerDataTools(root){
    override val ssdtDirectories: Collection<File>
        get() = listOf(
            getSsdtDirectory(),
            getMsBuildDirectory()
        )

    private fun getSsdtDirectory() : File {
        val ssdtRoot = root / "Common7" / "IDE" / "Extensions" / "Microsoft" / "SQLDB" / "DAC"
        if (versionFolder != null)
            return ssdtRoot / versionFolder.toString()

        return ssdtRoot
    }
    
    private fun getMsBuildDirectory() : File
    {
        // listFiles gives null when the MSBuild folder is missing, which, like having no matching
        // subfolder, ends in the exception below; the chosen folder depends on listing order.
        val foundMsBuild = (root / "MSBuild").listFiles()?.firstOrNull { x -> x.isDirectory && isCorrectIntermediateFolder(x)}
        if (foundMsBuild != null)
        {
            return foundMsBuild.resolve("Bin")
        }
        else
        {
            throw Exception("No MSBuild found")
        }
    }

    private fun isCorrectIntermediateFolder(folder: File): Boolean {
        // Accepts "Current" or a version-like name such as "17.0".
        if (folder.name != "Current" && !folder.name.matches(Regex("\\d+.\\d+")))
            return false

        return true
    }
}
