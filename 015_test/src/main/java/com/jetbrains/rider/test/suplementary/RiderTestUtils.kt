/*
 * Helpers for tests that find directories and solution files under a working directory, split path
 * strings into folder and name, list a directory's children and rewrite file text in place. Both
 * searches walk the whole tree and throw rather than choose between several matches.
 */
package com.jetbrains.rider.test.suplementary

import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.normalizeSeparators
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.NoSuchElementException
import java.util.stream.Collectors
import kotlin.text.Regex

object RiderTestUtils {
    /**
     * Walks the receiver recursively, the receiver itself included, and returns the only directory
     * whose last name segment equals dirName. Two or more matches throw IllegalStateException, and
     * none throws NoSuchElementException.
     */
    fun File.findUniqueNestedDirectory(dirName: String): Path {
        require(isDirectory) { "Provided path is not a directory" }

        try {
            // use closes the walk stream, which holds open directory handles, on every exit, the
            // throws below included.
            Files.walk(toPath()).use { stream ->
                val matchingDirs: MutableList<Path> = stream
                    .filter { path: Path? -> Files.isDirectory(path) }
                    .filter { path: Path -> path.fileName.toString() == dirName }
                    .collect(Collectors.toList())

                when {
                    matchingDirs.size > 1 -> throw IllegalStateException("Multiple directories found with name $dirName")
                    matchingDirs.isEmpty() -> throw NoSuchElementException("No directory found with name $dirName")
                    else -> return matchingDirs[0]
                }
            }
        } catch (e: IOException) {
            // Only IOException is wrapped; the two lookup exceptions above are not IOExceptions,
            // so they pass through unchanged.
            throw RuntimeException("An error occurred while accessing the file system", e)
        }
    }

    fun findSolutionFile(workDirectory: File, slnName: String): File {
        frameworkLogger.info("Try to find solution file $slnName in $workDirectory")
        // find takes the first entry in walk order named slnName; if there is none, it falls back
        // to the single solution-like file.
        val file = workDirectory.walk().find { it.name == slnName }
        return file ?: findDefaultSolutionFile(workDirectory)
    }

    fun findDefaultSolutionFile(workDirectory: File): File {
        val slnFiles = workDirectory.walk().filter {
            it.isFile && (it.extension == "sln" || it.extension == "slnf" || it.extension == "slnx" || it.extension == "uproject")
        }.toList()

        if (slnFiles.isEmpty()) throw FileNotFoundException("Cannot find default solution file in the directory: '$workDirectory'")
        // Two candidates, such as a .sln beside a .slnf, also raise FileNotFoundException.
        if (slnFiles.size > 1) throw FileNotFoundException("Too many default solution files in the directory: '$workDirectory'")
        return slnFiles.single()
    }

    fun extractPathAndName(pathString: String): Pair<String, String> {
        val normalizedPathString = pathString.normalizeSeparators()
        val lastSlashIndex = normalizedPathString.lastIndexOf('/')
        // Splits at the last '/', so "a/b/c.sln" gives ("a/b", "c.sln"), and "c.sln" gives ("",
        // "c.sln").
        return if (lastSlashIndex != -1) {
            val path = normalizedPathString.substring(0, lastSlashIndex)
            val name = normalizedPathString.substring(lastSlashIndex + 1)
            Pair(path, name)
        } else {
            Pair("", normalizedPathString)
        }
    }

    fun extractPath(pathString: String): String {
        return extractPathAndName(pathString).first
    }


    fun extractName(pathString: String): String {
        return extractPathAndName(pathString).second
    }

    fun File.formatDirectoryTree(): String? {
        // Lists only the direct children, in listFiles order, and gives the last one the corner
        // prefix.
        val files = listFiles() ?: return null
        return files.mapIndexed { index, file ->
            val prefix = if (index == files.size - 1) "└── " else "├── "
            "$prefix${file.name}"
        }.joinToString("\n")
    }

    fun File.replace(oldValue: String, newValue: String) {
        val content = readText()
        // Replaces every literal occurrence and rewrites the whole file even when nothing matched.
        val newContent = content.replace(oldValue, newValue)
        writeText(newContent)
    }

    fun File.replace(oldValue: Regex, newValue: String) {
        val content = readText()
        // newValue is a regex replacement, so "$1" inserts group 1.
        val newContent = oldValue.replace(content, newValue)
        writeText(newContent)
    }

    fun Path.replace(oldValue: String, newValue: String) {
        val file = toFile()
        file.replace(oldValue, newValue)
    }

    fun Path.replace(oldValue: Regex, newValue: String) {
        val file = toFile()
        file.replace(oldValue, newValue)
    }
}
