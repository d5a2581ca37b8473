/*
 * Prepares a local NuGet fallback folder for tests. A list file of "name version" lines names the
 * packages, and each one ends up as an unpacked name/version folder under a destination directory.
 * downloadAndExtractNugets drives the flow: getListOfMissingPackagesWithValidation prunes and
 * checks what is already there, packages found in the default NuGet cache are copied, and the rest
 * come from building and running the NupkgRestorer project through the DevKit dotnet-sdk.cmd
 * script. Stamp files mark completed folders, and a folder without a valid stamp is deleted and
 * prepared again. downloadNugets and downloadNugetsFromFileList instead fetch raw .nupkg files in
 * parallel into a stamped repository folder, while dumpNugetPackagesList writes the list file back
 * from a populated cache.
 */
package com.jetbrains.rider.test.framework

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.LogLevel
import com.intellij.openapi.util.io.systemIndependentPath
import com.intellij.util.LineSeparator
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.scriptingApi.tryTerminateThenKill
import com.jetbrains.rider.utils.downloadUrlToFile
import com.jetbrains.rider.utils.isFileDownloadedAndConsistent
import com.jetbrains.rider.utils.isUrlReachable
import java.io.File
import java.lang.module.ModuleDescriptor
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.io.resolve

private const val DOTNET_NUGET_GALLERY_URL = "https://packages.vendor.example/nuget/p/net/test-data/v3/flatcontainer"
private const val DOTNET_NUGET_GALLERY_INDEX = "https://packages.vendor.example/nuget/p/net/test-data/v3/index.json"
/**
 * Time limit for the NupkgRestorer run in runNupkgRestorer, in minutes;
 * NUGET_UNPACK_CMD_TIMEOUT_SECONDS below bounds both the build and the build-server shutdown.
 */
private const val NUGET_UNPACK_TIMEOUT_MINUTES = 20L
private const val NUGET_UNPACK_CMD_TIMEOUT_SECONDS = 120L
private const val NUGET_DOWNLOAD_PACKAGE_LOG_INTERVAL_NS: Int = 100_000_000
/**
 * Progress is logged when it has grown by strictly more than this many percentage points since the
 * last logged value, or on the final package. With 400 packages each one adds 0.25, so 0.5 is not
 * enough and, taken in order, the log fires at 0.75, 1.5, 2.25 and so on.
 */
private const val NUGET_LOG_PROGRESS_INTERVAL_PERCENT = 0.5
/**
 * Minimum usable space, in megabytes, that isSufficientDisk requires on the disk holding the
 * persistent cache folder: 32000.
 */
private const val DISK_SPACE_REQ_LOCAL_MB = 16000 + 16000L

object NuGetFallbackDirSetupHelper {
  /**
   * Package source used for the direct .nupkg URLs built in downloadNugets, as
   * <this>/name/version/name.version.nupkg, and passed as --source to NupkgRestorer.
   */
  private const val rdtNuGetArtifactoryPath =
    "https://nuget-feed.example/nuget/p/net/test-data/v3/flatcontainer"

  /**
   * Resolved on first access and then cached. If no DevKit folder exists, that first access
   * throws, so every command builder below that reads dotNetSdkCmd or nupkgRestorerCsproj fails
   * the same way; canUseLocalNuGetPackagesOnly checks getDevKitDir up front.
   */
  private val devKitDirPath by lazy {
    getDevKitDir()?.canonicalPath ?: error("Cannot find DevKit directory, required to run dotnet-sdk.cmd")
  }
  private val dotNetSdkCmd by lazy {
    File(devKitDirPath).resolve("Scripts").resolve("dotnet-sdk.cmd").canonicalPath
  }
  private val nupkgRestorerCsproj by lazy {
    File(devKitDirPath).resolve("NupkgRestorer").resolve("NupkgRestorer.csproj").canonicalPath
  }

  private fun getDevKitDir(): File? {
     return TestDirectories.dotnetDirectory.combine("DevKit").takeIf { it.exists() }
  }

  private fun isSufficientDisk() : Boolean {
    // usableSpace is in bytes, and dividing by 1024*1024 gives whole megabytes: 40 GiB free gives
    // 40960, which passes the 32000 threshold.
    val usableSpaceMb = getPersistentCacheFolder().usableSpace.div(1024*1024)
    if (usableSpaceMb < DISK_SPACE_REQ_LOCAL_MB) {
      frameworkLogger.warn("NuGetFallbackDirSetupHelper: there is not enough space on the local disk, NuGet Fallback Dir won't be used")
      return false
    }
    return true
  }

  /**
   * True only when no list dump is requested, the list file and the DevKit folder exist, and
   * either the run is under TeamCity or the feed index answers with the auth token and the disk
   * has room. Under TeamCity the reachability and disk checks are skipped; elsewhere the disk
   * check, with its warning, runs only after the feed is reachable.
   */
  fun canUseLocalNuGetPackagesOnly(nuGetFallbackFolderPackagesList: File): Boolean {
    return !TestFrameworkSettings.NugetFallBack.isDumpNugetPackagesList && nuGetFallbackFolderPackagesList.exists() && getDevKitDir() != null &&
           (TeamCityHelper.isUnderTeamCity || (isUrlReachable("https://nuget-feed.example/nuget/p/net/test-data/v3/index.json", InternalDownloadHelper.getSpaceAuthToken()) &&
                                  isSufficientDisk()))
  }

  /**
   * Identity for equals, hashCode and set membership is the exact name and version strings;
   * compareTo only fixes the sort order for the list file and the restorer input.
   */
  data class NuGetPackage (val name: String, val version: String) : Comparable<NuGetPackage> {

    /**
     * Orders by name as plain strings, then by version parsed with ModuleDescriptor.Version so
     * that numeric parts compare as numbers: 1.9.0 sorts before 1.10.0, although a string
     * comparison would put it after. Identical version strings return 0 without parsing, and a
     * version that ModuleDescriptor.Version.parse rejects makes the comparison throw.
     */
    override fun compareTo(other: NuGetPackage): Int {
      val nameComparison = this.name.compareTo(other.name)
      if (nameComparison != 0)
        return nameComparison

      if (this.version == other.version)
        return 0

      val versionComparison = ModuleDescriptor.Version.parse(this.version).compareTo(ModuleDescriptor.Version.parse(other.version))

      if (versionComparison != 0)
        return versionComparison

      return 0
    }
  }

  /**
   * Reads the two-level name/version folder layout of a packages cache. A missing or unreadable
   * folder gives null from listFiles and is treated as empty, and plain files at either level are
   * ignored.
   */
  fun getNugetPackagesSetInCache(globalPackagesFolder: File): MutableSet<NuGetPackage> {
    val nupkgSet: MutableList<NuGetPackage> = mutableListOf()
    val packageDirs = globalPackagesFolder.listFiles { f -> f.isDirectory } ?: arrayOf()
    for (packageDir in packageDirs) {
      val versionDirs = packageDir.listFiles { f -> f.isDirectory } ?: arrayOf()
      for (versionDir in versionDirs) {
        nupkgSet.add(NuGetPackage(packageDir.name, versionDir.name))
      }
    }
    return nupkgSet.toMutableSet()
  }

  /**
   * Leaves the list file untouched when the cache holds nothing. Otherwise it merges the cache
   * contents with the entries already listed, so entries are only ever added, and rewrites the
   * whole file as the header plus one sorted "name version" line per package. The list file must
   * already exist, because getNuGetPackagesSet reads it.
   */
  fun dumpNugetPackagesList(nugetsListFile: File, globalPackagesFolder: File) {
    val newNugetPackageSet = getNugetPackagesSetInCache(globalPackagesFolder)
    if (newNugetPackageSet.isEmpty()) {
      return
    }
    newNugetPackageSet.addAll(getNuGetPackagesSet(nugetsListFile))
    val content =
      """####################################################################################################
## This is automatically generated file, please run tests locally if some packages are missing    ##
## and commit changes to this file, it will get updated automatically with the missing packages.  ##
## Set "dumpNuGetCacheFolderInArtifacts" system property to "true" value.                         ##
####################################################################################################
"""
    val separator = LineSeparator.LF.separatorString

    // Sorting uses NuGetPackage.compareTo, so lines group by package name and versions within a
    // name ascend numerically; LF is used on every OS.
    val data = newNugetPackageSet.sorted().joinToString(separator) { "${it.name} ${it.version}" }

    nugetsListFile.writeText(content + data)
  }

  fun getNuGetPackagesSet(nugetsListFile: File): MutableSet<NuGetPackage> {
    val nupkgSet = mutableSetOf<NuGetPackage>()
    val lines = nugetsListFile.useLines { c -> c.toList() }
    // A line matches only if it is a name, whitespace and a version with nothing else, so the
    // header lines starting with '#' and blank lines are skipped. For example "Foo.Bar 1.2.3"
    // yields name Foo.Bar and version 1.2.3, and duplicate lines collapse in the set.
    val packageRegex = Regex("^(?<package>[\\w.,_-]+)\\s+(?<version>[.\\w-]+\$)")

    for (line in lines) {
      val packageGroups = packageRegex.matchEntire(line)?.groups ?: continue
      val package_name = packageGroups["package"]?.value
      val package_version = packageGroups["version"]?.value
      if (package_name != null && package_version != null) {
        nupkgSet.add(NuGetPackage(package_name, package_version))
      }
    }

    return nupkgSet
  }

  /**
   * A relative nugetSourceRepoDirPath is resolved under the persistent cache folder. An existing
   * folder without a valid stamp is wiped first, so a repository left half-downloaded by an
   * earlier run is not reused.
   */
  fun downloadNugetsFromFileList(nugetsListFilePath: String, nugetSourceRepoDirPath: String, retryCount: Int = 5): File {
    val nugetsListFile = File(nugetsListFilePath)
    val packagesList = getNuGetPackagesSet(nugetsListFile)
    val nugetSourceRepoDir = File(getPersistentCacheFolder(), nugetSourceRepoDirPath)

    if (nugetSourceRepoDir.exists() && !hasValidStamp(nugetSourceRepoDir)) {
      frameworkLogger.warn("$nugetSourceRepoDir NuGet source repo has invalid timestamp and will be prepared again")
      nugetSourceRepoDir.deleteRecursively()
    }

    if (!nugetSourceRepoDir.exists()) {
      // The stamp is written only after this call returns, so it marks a completed download.
      TestToolsDownloadHelperState.runTestSetupActivityWithRetries("NuGet Local Repo at ${nugetSourceRepoDir.canonicalPath}", retryCount) {
        downloadNugets(packagesList, nugetSourceRepoDir)
      }

      // ok, repository has been downloaded successfully
      writeStamp(nugetSourceRepoDir)
    }

    return nugetSourceRepoDir
  }

  /**
   * With the reset setting both folders are wiped first. In dump mode nothing is downloaded and
   * the destination folder, possibly empty, is returned. Otherwise each retry recomputes the
   * missing set, so folders finished by an earlier attempt are kept.
   */
  fun downloadAndExtractNugets(nugetsListFile: File, nugetSourceRepoDir: File,
                               unpackedNugetsDestinationDir: File, copyFromDefaultNugetCache: Boolean = true,
                               retryCount: Int = 3): File {
    val packagesList = getNuGetPackagesSet(nugetsListFile)

    if (TestFrameworkSettings.NugetFallBack.isResetNuGetFallbackFolder) {
      frameworkLogger.info("NuGetFallbackDirSetupHelper: NuGetFallback Directory will be prepared again, existing files will be removed")
      if (nugetSourceRepoDir.exists())
        nugetSourceRepoDir.deleteRecursively()

      if (unpackedNugetsDestinationDir.exists())
        unpackedNugetsDestinationDir.deleteRecursively()
    }
    unpackedNugetsDestinationDir.mkdirs()

    if (!TestFrameworkSettings.NugetFallBack.isDumpNugetPackagesList) {
      TestToolsDownloadHelperState.runTestSetupActivityWithRetries("NuGet Fallback Directory at $unpackedNugetsDestinationDir", retryCount) {
        // This call also deletes empty folders, versions not in the list and versions with an
        // invalid stamp, so the returned set covers everything still to install.
        var missingNuGetPackages = getListOfMissingPackagesWithValidation(packagesList, unpackedNugetsDestinationDir)

        if (TestDirectories.defaultNuGetCacheFolder.exists()) {
          // Packages present in the default cache are removed from the set, whether or not they
          // are copied, depending on copyFromDefaultNugetCache.
          missingNuGetPackages = getPackagesFromLocalCache(missingNuGetPackages, unpackedNugetsDestinationDir,
                                                           copyFromDefaultNugetCache)
        }

        if (missingNuGetPackages.isNotEmpty())
          prepareOfflineNuGetFbDir(missingNuGetPackages, nugetSourceRepoDir, unpackedNugetsDestinationDir)
      }

      // Runs only after the retried block returns, so the downloaded .nupkg files stay available
      // while a retry may still need them.
      nugetSourceRepoDir.deleteRecursively()
    }
    return unpackedNugetsDestinationDir
  }

  /**
   * Downloads run on a parallel stream. Each package is saved under the last segment of its URL,
   * name.version.nupkg, and skipped when isFileDownloadedAndConsistent reports that the file is
   * already present and complete.
   */
  fun downloadNugets(packagesSet: Set<NuGetPackage>, nugetsDestinationDir: File) {
    val totalPackages = packagesSet.size
    frameworkLogger.info("NuGetFallbackDirSetupHelper: Started downloading $totalPackages nupkgs to ${nugetsDestinationDir.absolutePath}")
    if (!nugetsDestinationDir.exists()) {
      nugetsDestinationDir.mkdirs()
    }

    val processedPackages = AtomicInteger(0)
    val lock = Any()
    // Shared across worker threads, so it is read and written only inside synchronized(lock); the
    // counter is atomic and is incremented outside the lock.
    var lastProgressValue = 0.0

    packagesSet.parallelStream().forEach { nugetPackage ->
      val artifactUrl = "$rdtNuGetArtifactoryPath/${nugetPackage.name}/${nugetPackage.version}/${nugetPackage.name}.${nugetPackage.version}.nupkg"
      val fileFromUrl = File(nugetsDestinationDir, artifactUrl.substringAfterLast('/'))

    if (!isFileDownloadedAndConsistent(artifactUrl, fileFromUrl, InternalDownloadHelper.getSpaceAuthToken(), frameworkLogger)) {
        downloadUrlToFile(artifactUrl, fileFromUrl, InternalDownloadHelper.getSpaceAuthToken(), TestNuGetStatusHandler(
          "Downloading $fileFromUrl nupkg"
        ), 3)
      }

      val packagesProcessed = processedPackages.incrementAndGet()
      // Percentage of the whole set: 37 of 200 gives 18.5.
      val progressValue = packagesProcessed.toDouble() / totalPackages * 100

      synchronized(lock) {
        // The final package always logs, so 100.0% appears even when the last step is below the
        // threshold.
        if (progressValue - lastProgressValue > NUGET_LOG_PROGRESS_INTERVAL_PERCENT || packagesProcessed == totalPackages) {
          frameworkLogger.info("NuGetFallbackDirSetupHelper: Downloading nupkgs progress: %.1f%%".format(progressValue))
          lastProgressValue = progressValue
        }
      }
    }

    frameworkLogger.info("NuGetFallbackDirSetupHelper: Successfully finished downloading nupkgs")
  }

  /**
   * Mutates and returns the set it was given, removing the packages present in the default NuGet
   * cache. With copying on, each such version folder is copied in parallel and stamped; a failed
   * copy deletes the partial destination and leaves the package in the set, so the restorer
   * installs it. With copying off, those packages are only dropped from the set.
   */
  private fun getPackagesFromLocalCache(
    packageSet: MutableSet<NuGetPackage>, nugetsDestinationDir: File,
    copyFromDefaultNugetCache: Boolean
  ): MutableSet<NuGetPackage> {

    val lock = Any()
    val processedPackages = AtomicInteger(0)
    var lastProgressValue = 0.0
    val totalPackages = packageSet.size
    val packagesExistingInLocalCache: MutableSet<NuGetPackage> = mutableSetOf()

    if (copyFromDefaultNugetCache) {
      packageSet.parallelStream().forEach { nugetPackage ->
        val globalCachePackage = TestDirectories.defaultNuGetCacheFolder.resolve(nugetPackage.name).resolve(nugetPackage.version)
        if (globalCachePackage.exists()) {
          val packageVersionDestinationFolder =
            File(nugetsDestinationDir, nugetPackage.name).resolve(nugetPackage.version)
          frameworkLogger.trace("NuGetFallbackDirSetupHelper: Package ${nugetPackage.name} version ${nugetPackage.version} found in local cache, copy from there")
          var copied = false
          try {
            packageVersionDestinationFolder.mkdirs()
            // Overwrite is on, so files left in the destination by an earlier attempt are
            // replaced.
            globalCachePackage.copyRecursively(packageVersionDestinationFolder, true)
            writeStamp(packageVersionDestinationFolder, LogLevel.TRACE)
            copied = true
          } catch (ex: Throwable) {
            frameworkLogger.warn("NuGetFallbackDirSetupHelper: Failed to copy package from the local cache")
            packageVersionDestinationFolder.deleteRecursively()
          }
          // The result set and lastProgressValue are plain objects shared between worker threads,
          // so both are touched only under the lock.
          synchronized(lock) {
            if (copied) {
              packagesExistingInLocalCache.add(nugetPackage)
            }
            val packagesProcessed = processedPackages.incrementAndGet()
            val progressValue = packagesProcessed.toDouble() / totalPackages * 100
            if (progressValue - lastProgressValue > NUGET_LOG_PROGRESS_INTERVAL_PERCENT || packagesProcessed == totalPackages) {
              frameworkLogger.info("NuGetFallbackDirSetupHelper: Copying nupkgs from local global cache progress: %.1f%%".format(progressValue))
              lastProgressValue = progressValue
            }
          }
        }
      }
    } else {
      for (nugetPackage in packageSet) {
        val globalCachePackage = TestDirectories.defaultNuGetCacheFolder.resolve(nugetPackage.name).resolve(nugetPackage.version)
        if (globalCachePackage.exists()) {
          packagesExistingInLocalCache.add(nugetPackage)
        }
      }
    }
    packageSet.removeAll(packagesExistingInLocalCache)
    return packageSet
  }

  /**
   * When the destination does not exist, it is created and the input set itself, not a copy, is
   * returned, since every package is missing. Otherwise the destination is pruned first: empty
   * folders at either level and version folders not in the set are deleted. Each wanted package
   * then counts as missing if its version folder is absent or lacks a valid stamp, in which case
   * that folder is deleted too. Any failure is rethrown as IllegalStateException.
   */
  fun getListOfMissingPackagesWithValidation(nugetPackageSet: MutableSet<NuGetPackage>, nugetsDestinationDir: File): MutableSet<NuGetPackage> {
    val missingNuGetPackages: MutableSet<NuGetPackage> = mutableSetOf()
    try {
      if (!nugetsDestinationDir.exists()) {
        nugetsDestinationDir.mkdirs()
        return nugetPackageSet
      }

      // Matches only second-level paths such as <dest>/Foo.Bar/1.2.3. First-level package folders
      // have one segment fewer, so they fail the match and are skipped; systemIndependentPath
      // gives forward slashes on both sides so the prefix lines up on Windows.
      val packageRegex = Regex("${nugetsDestinationDir.systemIndependentPath}/(?<package>[\\w.,_-]+)/(?<version>[.\\w-]+\$)")
      // get two level of the folders
      for (packageDirectory in nugetsDestinationDir.walk().maxDepth(2)
        .filter { it.isDirectory && !Files.isSameFile(it.toPath(), nugetsDestinationDir.toPath()) }) {
        // remove the whole package folder if empty
        if (packageDirectory.list()?.isEmpty() == true) {
          packageDirectory.deleteRecursively()
          continue
        }

        val packageGroups = packageRegex.matchEntire(packageDirectory.systemIndependentPath)?.groups ?: continue
        val package_name = packageGroups["package"]?.value ?: continue
        val package_version = packageGroups["version"]?.value ?: continue

        if (!nugetPackageSet.contains(NuGetPackage(package_name, package_version))) {
          packageDirectory.deleteRecursively()
        }
      }

        for (nugetPackage in nugetPackageSet) {
          val packageVersionDestinationFolder = File(nugetsDestinationDir, nugetPackage.name).resolve(nugetPackage.version)
          if (!packageVersionDestinationFolder.exists()) {
            missingNuGetPackages.add(nugetPackage)
          }
          else {
            if (!hasValidStamp(packageVersionDestinationFolder, logLevel = LogLevel.TRACE)) {
              frameworkLogger.warn("NuGetFallbackDirSetupHelper: Package version is has invalid stamp at ${packageVersionDestinationFolder.path}, attempting to re-install")
              packageVersionDestinationFolder.deleteRecursively()
              missingNuGetPackages.add(nugetPackage)
            }
          }
        }
    }
    catch (ex: Exception) {
      throw IllegalStateException("NuGetFallbackDirSetupHelper: getting list of the missing nuget packages failed", ex)
    }

    return missingNuGetPackages
  }

  /**
   * Builds NupkgRestorer with node reuse off, and a timeout or non-zero exit fails the call. The
   * && order matters: exitValue is read only after waitFor reports that the process ended, since
   * it throws for a running process. The finally block always shuts the dotnet build server down,
   * killing that shutdown if it overruns its timeout, and kills a still-running build only when an
   * application instance exists.
   */
  private fun buildNupkgRestorer() {
    val processBuilder = ProcessBuilder(getNupkgBuildCmd())
                           .redirectErrorStream(true)
                           .inheritIO()
    val buildProcess = processBuilder.start()
    try {
      if (!buildProcess.waitFor(NUGET_UNPACK_CMD_TIMEOUT_SECONDS, TimeUnit.SECONDS) || buildProcess.exitValue() != 0) {
        error("NuGetFallbackDirSetupHelper: nuget build command has failed, see output in the logs")
      }
      else {
        frameworkLogger.info("NuGetFallbackDirSetupHelper: NupkgRestorer was successfully build")
      }
    }
    finally {
      val buildServerShutdownProcess = ProcessBuilder(getBuildServerShutdownCmd()).start()
      val finished = buildServerShutdownProcess.waitFor(NUGET_UNPACK_CMD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
      if (!finished) {
        buildServerShutdownProcess.tryTerminateThenKill()
      }
      if (buildProcess.isAlive && ApplicationManager.getApplication() != null) {
        buildProcess.tryTerminateThenKill()
      }
    }
  }

  /**
   * Writes the missing packages to a temporary file, one sorted "name version" line each, then
   * runs NupkgRestorer with that file, with the destination as the feed and nugetSourceRepoDir as
   * the download folder. The run has NUGET_UNPACK_TIMEOUT_MINUTES to exit with 0, and the temp
   * file is deleted in finally whatever the outcome.
   */
  private fun runNupkgRestorer(missingNuGetPackages: Set<NuGetPackage>, nugetsDestinationDir: File,
                               nugetSourceRepoDir: File) {
    val tmpFile: Path = Files.createTempFile("nugetfb", null)
    val packagesListFile = tmpFile.toFile()
    val separator = LineSeparator.LF.separatorString
    val data = missingNuGetPackages.sorted().joinToString(separator) { "${it.name} ${it.version}" }
    packagesListFile.writeText(data)
    val packAbsolutePath = packagesListFile.canonicalPath
    val nugetFbDirPath = nugetsDestinationDir.canonicalPath
    val nugetSourcePath = nugetSourceRepoDir.canonicalPath

    val nugetRestorerRunCommand = getNupkgRestorerCmd(packAbsolutePath, nugetFbDirPath, nugetSourcePath)

    val processBuilder = ProcessBuilder(nugetRestorerRunCommand)
                           .redirectErrorStream(true)
                           .inheritIO()
    val restoreProcess = processBuilder.start()
    try {
      if (!restoreProcess.waitFor(NUGET_UNPACK_TIMEOUT_MINUTES, TimeUnit.MINUTES) || restoreProcess.exitValue() != 0) {
        error("NuGetFallbackDirSetupHelper: nuget unpacking command has failed, see error in the logs output")
      }

      // the last argument is the auth token, keep it out of the log
      frameworkLogger.info("NuGetFallbackDirSetupHelper: ${nugetRestorerRunCommand.dropLast(1)} command has finished successfully")
    }
    finally {
      if (restoreProcess.isAlive && ApplicationManager.getApplication() != null) {
        restoreProcess.tryTerminateThenKill()
      }
      packagesListFile.delete()
    }
  }

  private fun getBuildServerShutdownCmd(): List<String> {
    return listOf(dotNetSdkCmd, "build-server", "shutdown")
  }

  private fun getNupkgBuildCmd(): List<String> {
    return listOf(dotNetSdkCmd, "build", nupkgRestorerCsproj, "-nodeReuse:false", "/p:SkipAnalyzers=true")
  }

  /**
   * The token must stay the last element, because runNupkgRestorer logs the command with
   * dropLast(1) to keep it out of the log.
   */
  private fun getNupkgRestorerCmd(packagesList: String, destinationDir: String, downloadDir: String): List<String> {
    return listOf(dotNetSdkCmd,
                  "run",
                  "--project", nupkgRestorerCsproj,
                  "--packages", packagesList,
                  "--feed", destinationDir,
                  "--download-dir", downloadDir,
                  "--source", rdtNuGetArtifactoryPath,
                  "--token", InternalDownloadHelper.getSpaceAuthToken())
  }

  /**
   * Builds and runs the restorer only for a non-empty set. On any failure, the version folders
   * that do exist are stamped before the error is rethrown, so a later validation pass can find a
   * stamp there and requests only the absent packages again.
   */
  private fun prepareOfflineNuGetFeed(missingNuGetPackages: Set<NuGetPackage>,
                                      nugetSourceRepoDir: File, nugetsDestinationDir: File) {
    try {
      if (missingNuGetPackages.isNotEmpty()) {
        buildNupkgRestorer()
        runNupkgRestorer(missingNuGetPackages, nugetsDestinationDir, nugetSourceRepoDir)
      }
    }
    catch (ex: Exception) {
      writeTimeStampsForUnpackedNugets(missingNuGetPackages, nugetsDestinationDir, true)
      throw IllegalStateException("NuGetFallbackDirSetupHelper: unpacking step with nuget cli has failed", ex)
    }
  }

  /**
   * Stamps each package's version folder in parallel. With skipNonExisting, absent folders are
   * passed over; otherwise writeStamp is called for every package. A failure is rethrown as
   * IllegalStateException naming the package.
   */
  private fun writeTimeStampsForUnpackedNugets(missingNuGetPackages: Set<NuGetPackage>, nugetsDestinationDir: File, skipNonExisting: Boolean = false) {
    missingNuGetPackages.parallelStream().forEach {nugetPackage ->
      val packageDestinationFolder = File(nugetsDestinationDir, nugetPackage.name)
      val packageVersionDestinationFolder = File(packageDestinationFolder, nugetPackage.version)
      try {
        if (skipNonExisting && !packageVersionDestinationFolder.exists()) {
          return@forEach
        }
        writeStamp(packageVersionDestinationFolder, LogLevel.TRACE)
      }
      catch (ex: Exception) {
        throw IllegalStateException("NuGetFallbackDirSetupHelper: failed to write timestamps for ${nugetPackage.name} ${nugetPackage.version}", ex)
      }
    }
  }

  /**
   * Entry point for installing a known missing set. The restorer must finish before any listed
   * version folder is stamped, so a stamp is written only after unpacking succeeded; an empty set
   * skips the restorer and stamps nothing.
   */
  fun prepareOfflineNuGetFbDir(
    missingNuGetPackages: Set<NuGetPackage>,
    nugetSourceRepoDir: File,
    nugetsDestinationDir: File) {

    frameworkLogger.info("NuGetFallbackDirSetupHelper: Preparing offline NuGet cache at ${nugetsDestinationDir.absolutePath}")
    frameworkLogger.trace("NuGetFallbackDirSetupHelper: .nupkg files will be temporary stored at  ${nugetSourceRepoDir.absolutePath}")

    prepareOfflineNuGetFeed(missingNuGetPackages, nugetSourceRepoDir, nugetsDestinationDir)
    writeTimeStampsForUnpackedNugets(missingNuGetPackages,nugetsDestinationDir)
  }
}
