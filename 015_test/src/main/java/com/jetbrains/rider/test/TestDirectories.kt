/*
 * Resolves the folders tests read and write, mostly lazily on first access. They are rooted at a
 * test directory under the system temp folder, or at a virtual drive mapped onto that folder.
 * Several plain properties are built from lazy ones at object initialization, so touching the
 * object already resolves the test root, log and home directories. cleanupOldTestData prunes stale
 * entries from that root.
 */
package com.jetbrains.rider.test

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.rider.test.framework.TestFrameworkSettings
import com.jetbrains.rider.test.framework.combine
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.scriptingApi.div
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

public object TestDirectories {
  private val tempDirectory: File by lazy { File(System.getProperty("java.io.tmpdir")).canonicalFile }

  /**
   * An empty JET_TEMP_DIR counts as unset and falls back to a JetBrains folder under the system
   * temp directory.
   */
  public val jetBrainsTempDirectory: File by lazy {
    val fromEnv = System.getenv("JET_TEMP_DIR") ?: ""
    if (fromEnv.isNotEmpty()) File(fromEnv) else File(System.getProperty("java.io.tmpdir"), "JetBrains")
  }

  public val jetTestRider: File by lazy {
    // Created up front so both the fallback and the subst mapping have a real target.
    val defaultTempDir = tempDirectory.resolve("JetTestRider").apply { mkdirs() }
    val virtualDriveLetter: String = TestFrameworkSettings.shortTestPathByVirtualDisk

    return@lazy if (virtualDriveLetter.isNotEmpty()) {
      try {
        val virtualDisk = File("$virtualDriveLetter:/")
        // An existing drive root is reused as is, without checking what it maps to.
        if (virtualDisk.exists()) {
          return@lazy virtualDisk
        }
        // Map the drive letter onto the default temp directory to keep test paths short
        val process = ProcessBuilder("subst", "$virtualDriveLetter:", defaultTempDir.absolutePath)
          .redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().use { it.readText() }
        println(output)
        // Only exit code zero counts as success; any other code or an exception falls through to
        // the plain temp folder.
        if (process.waitFor() == 0) {
          println("Virtual disk $virtualDriveLetter: successfully created for $defaultTempDir")
          return@lazy virtualDisk
        }
        println("Failed to create virtual disk $virtualDriveLetter:. Using default temp directory.")
      }
      catch (e: Exception) {
        println("Couldn't create virtual disk $virtualDriveLetter: for $defaultTempDir with error: $e. Using default temp directory.")
      }
      defaultTempDir
    } else {
      defaultTempDir
    }
  }

   /**
    * Not lazy, so it forces jetTestRider, and with it the possible subst call, during object
    * initialization.
    */
   val jetTestRiderTools: File = jetTestRider/"Tools"

  public const val STORED_TEST_SOLUTION_DIR_NAME: String = "TestSolutions"

  public val jetTestRiderStoredSolutions: File = jetTestRider / STORED_TEST_SOLUTION_DIR_NAME

  @get:JvmName("getTestRunTempDirectory")
  public val testRunTempDirectory: File by lazy {
    // Named by whole seconds, e.g. 1700000000123 ms gives TR1700000000, so runs started in the
    // same second share one folder.
    File(jetTestRider, "TR" + System.currentTimeMillis() / 1000).apply { mkdirs() }
  }

  public val logDirectory: File by lazy { File(PathManager.getLogPath()).canonicalFile }

  public val backendDumpFolder: File = logDirectory / "BackendDump"

    public val snapshotsDirectory: File by lazy { logDirectory.resolve("snapshots").apply { Files.createDirectories(this.toPath()) } }

  public val homeDirectory: File by lazy { PathManager.getHomeDirFor(TestDirectories::class.java)!!.toFile().canonicalFile }

  public val dotnetDirectory: File = homeDirectory / "dotnet"

  public val homeDirectoryInPlugins: File by lazy {
    PathManager.getConfigPath()
      .let { File(it) }
      .let {
        var path = it
        // Climbs parents up to a folder named build and returns its parent, e.g.
        // /repo/build/config gives /repo; the config path must have such an ancestor.
        while (path.name != "build") {
          path = path.parentFile
        }
        path.parentFile
      }
  }

  public const val PERFORMANCE_DATA_DIR: String = "performanceData"

  public val playbackTestRunTempDirectory: File by lazy { File(jetTestRider, "playbackTempDir").apply { mkdirs() } }

  public val performanceDataDirFile: File = jetTestRider/PERFORMANCE_DATA_DIR

  @get:JvmName("getFakeGlobalCacheFolder")
  public val fakeGlobalCacheFolder: File by lazy { jetTestRider.combine("fakeGlobalPackagesFolder") }

  @get:JvmName("getDefaultNuGetCacheFolder")
  public val defaultNuGetCacheFolder: File by lazy {
    // The nuGetCacheFallbackDir property wins when set; otherwise the user's .nuget/packages
    // folder is used.
    System.getProperty("nuGetCacheFallbackDir")?.let {
      Paths.get(it).toFile()
    } ?: Paths.get(System.getProperty("user.home")).resolve(".nuget").resolve("packages").toFile()
  }

  public fun cleanupOldTestData() {
    if (jetTestRider.exists() && jetTestRider.isDirectory) {
      // Only direct children are checked, and Tools is kept whatever its age.
      val filesToDelete = jetTestRider.listFiles()!!.filter { !FileUtil.filesEqual(it, jetTestRiderTools) }
      val daysBack = 1
      // Cutoff is one day before now: 1*24*60*60*1000 = 86,400,000 ms, which fits in an Int.
      val oldestFile = System.currentTimeMillis() - daysBack * 24 * 60 * 60 * 1000
      for (file in filesToDelete) {
        if (file.lastModified() < oldestFile) {
          try {
            FileUtil.delete(file)
          }
          catch (ex: Throwable) {
            // A failed delete is only logged, so cleanup goes on with the remaining entries.
            frameworkLogger.info("Unable to delete file: ${file}\n${ex}\n")
          }
        }
      }
    }
  }
}
