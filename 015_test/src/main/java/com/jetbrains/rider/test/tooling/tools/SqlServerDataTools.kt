/*
 * Builds XML text naming the SSDT directories that a subclass supplies through ssdtDirectories.
 * createConfiguration passes that collection to createSettings. Its first entry becomes
 * PrimaryPath, and every later entry, in iteration order, becomes a SecondaryPath.
 */
package com.jetbrains.rider.test.tooling.tools

import java.io.File

abstract class SqlServerDataTools(root: File) : TestTool(root){
    fun createConfiguration(): String {
        return createSettings(ssdtDirectories)
    }

    private fun createSettings(ssdtDirectories: Collection<File>): String
    {
        val stringBuilder = StringBuilder()
        // An empty collection throws before any text is built, so the output always has a primary
        // path.
        if (ssdtDirectories.isEmpty())
            throw IllegalArgumentException("At least one SSDT Directory must be provided")
        
        val primaryPath = ssdtDirectories.first()
        val secondaryPaths = ssdtDirectories.drop(1)

        stringBuilder.appendLine("<?xml version=\"1.0\" encoding=\"utf-16\"?>")
        stringBuilder.appendLine("<SsdtLocation>")
        stringBuilder.appendLine("<PrimaryPath>$primaryPath</PrimaryPath>")
        // With one directory, the SecondaryPaths element is left out entirely; with three, it
        // holds two entries.
        if (secondaryPaths.any())
        {
            stringBuilder.appendLine("<SecondaryPaths>")
            for (path in secondaryPaths)
            {
                stringBuilder.appendLine("<SecondaryPath>$path</SecondaryPath>")
            }
            stringBuilder.appendLine("</SecondaryPaths>")
        }
        stringBuilder.appendLine("</SsdtLocation>")

        return stringBuilder.toString()
    }

    protected abstract val ssdtDirectories : Collection<File>
}
