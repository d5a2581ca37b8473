/*
 * Prepares a Windows-only MSBuild test tool in the persistent "TestTools" cache and wraps the
 * resulting folder in a JetBrainsMSBuildTestTool. prepareBuildTool downloads the base archive and
 * each additional archive, then extracts them. findMsBuildExecutable and findAncestorDir locate
 * where the additional archives should be unpacked. A marker file stores the package list, the
 * version number and the count of extracted files, so later runs reuse the folder unless any of
 * these differ.
 */
package com.jetbrains.rider.test.tooling.tools

import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rdclient.util.idea.toIOFile
import com.jetbrains.rider.test.framework.STAMP_FILE_EXCLUDE_LIST
import com.jetbrains.rider.test.framework.TeamCityHelper
import com.jetbrains.rider.test.framework.TestToolsDownloadHelperState
import com.jetbrains.rider.test.framework.combine
import com.jetbrains.rider.test.framework.ensureDownloaded
import com.jetbrains.rider.test.framework.getFilesFromFs
import com.jetbrains.rider.test.framework.getPersistentCacheFolder
import com.jetbrains.rider.test.framework.updateLastAccessStamp
import com.jetbrains.rider.utils.unarchive
import java.io.File
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes

class JetBrainsMSBuildTestToolPreparer(
  private val folderName: String, // MSBuild folder in the 'TestTools' cache directory will have this name
  private val msbuildPackageName: String, // base MsBuild package name
  private val additionalPackages: List<String>, // Additional packages which should be extracted next to the MSBuild root folder
  private val sourceCodeVersion: Int = 1 // Change this number to force re-extraction of tool
) : TestToolPreparer<JetBrainsMSBuildTestTool>() {
  override val name get() = "JetBrains MSBuild ($folderName)"
  override fun canPrepare() = SystemInfo.isWindows
  override fun prepare(): JetBrainsMSBuildTestTool {
    val jetBrainsMSBuild = prepareBuildTool()
    return JetBrainsMSBuildTestTool(jetBrainsMSBuild)
  }

  private fun prepareBuildTool(): File {
    val toolsFolder = getPersistentCacheFolder().resolve("TestTools")
    val folder = toolsFolder.combine(folderName)
    val markerFile = folder.combine("jet-file-stamp.txt")

    // we will use this marker to re-extract archived packages in case if archive list will be changed
    // or archive marker file was damaged
    val marker = StringBuilder()
    marker.appendLine(msbuildPackageName)
    for (additionalPackage in additionalPackages) {
      marker.appendLine(additionalPackage)
    }
    marker.appendLine(sourceCodeVersion)
    // -1 stands for a missing folder, so it never equals a real count stored in the marker.
    val filesCount = if (folder.exists()) getFilesFromFs(folder.toPath()).size else -1
    // appendLine already ends the text with a newline, so the count follows a blank line. For
    // example, base "a.zip", additional "b.zip" and version 1 with 42 files give
    // "a.zip\nb.zip\n1\n\n42".
    val existingMarkerContent = marker.toString() + "\n" + filesCount

    // Re-extraction happens when the folder or marker is missing, or when the package list, the
    // version or the number of files on disk differs from what was recorded.
    if (!folder.exists() || !markerFile.exists() || markerFile.readText() != existingMarkerContent) {
      // download base MsBuild package
      val msbuildZip = toolsFolder.combine(msbuildPackageName)
      ensureDownloaded("https://packages.jetbrains.team/files/p/net/test-data/${msbuildZip.name}", msbuildZip)

      // download additional packages
      val additionalZips = ArrayList<File>()
      for (additionalPackage in additionalPackages) {
        val additionalZip = toolsFolder.combine(additionalPackage)
        additionalZips.add(additionalZip)
        ensureDownloaded("https://packages.jetbrains.team/files/p/net/test-data/${additionalZip.name}", additionalZip)
      }

      // The old folder is deleted first so leftover files don't stay mixed with the new extraction
      // or inflate the file count.
      if (folder.exists()) TestToolsDownloadHelperState.runDownloadActivity("Cleanup existing MsBuild folder", "") { folder.deleteRecursively() }
      TestToolsDownloadHelperState.runDownloadActivity("Extract $msbuildZip", "Extracting") { progressBar -> unarchive(msbuildZip, folder, STAMP_FILE_EXCLUDE_LIST, progressBar, true) }
      // find the MSBuild.exe file in the extracted folder
      val msbuildFilePath = findMsBuildExecutable(folder).toIOFile()
      // find upwards dir with "MSBuild" name in the path
      val msBuildRootFolder = findAncestorDir(msbuildFilePath, "MSBuild")
      // Each additional archive is unpacked into the parent of the MSBuild root, next to it, but
      // still under the tool folder if the anchor lies inside it.
      for (additionalZip in additionalZips) {
        TestToolsDownloadHelperState.runDownloadActivity("Extract $additionalZip", "Extracting") { progressBar ->
          unarchive(additionalZip, msBuildRootFolder.parentFile, STAMP_FILE_EXCLUDE_LIST, progressBar, true)
        }
      }

      val actualFilesCount = getFilesFromFs(folder.toPath()).size
      val actualMarkerContent = marker.toString() + "\n" + actualFilesCount
      markerFile.writeText(actualMarkerContent)
    }

    // The last-access stamp is refreshed only outside TeamCity.
    if (!TeamCityHelper.isUnderTeamCity) updateLastAccessStamp(folder)
    return folder
  }

  /**
   * Walks the tree depth first, skips any directory named "amd64" or "ref", and stops at the first
   * "MSBuild.exe". If none is found, reading the lateinit variable throws
   * UninitializedPropertyAccessException.
   */
  private fun findMsBuildExecutable(dir: File): String {
    lateinit var msbuildFilePath: File
    val filesVisitor = object: SimpleFileVisitor<Path>() {
      override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes): FileVisitResult {
        // do not descend into these directories
        val skipList = arrayOf("amd64", "ref")
        if (skipList.contains(dir.fileName.toString()))
          return FileVisitResult.SKIP_SUBTREE
        return super.preVisitDirectory(dir, attrs)
      }

      override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
        if (file.fileName.toString() == "MSBuild.exe") {
          msbuildFilePath = file.toFile()
          return FileVisitResult.TERMINATE
        }
        return super.visitFile(file, attrs)
      }
    }

    Files.walkFileTree(dir.toPath(), filesVisitor)
    return msbuildFilePath.canonicalPath
  }

  /**
   * Climbs parent by parent until a parent's name equals dirName exactly, and returns that parent.
   * For example, C:\t\MSBuild\Current\Bin\MSBuild.exe yields C:\t\MSBuild. If the filesystem root
   * is reached first, it throws.
   */
  private fun findAncestorDir(msbuildFilePath: File, dirName: String): File {
    var current = msbuildFilePath
    while (current.parentFile != null && current.parentFile.name != dirName) {
      current = current.parentFile
    }
  
    if (current.parentFile == null)
      throw Exception("Can't find '$dirName' upwards from $msbuildFilePath")

    return current.parentFile
  }
}
