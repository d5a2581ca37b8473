package com.jetbrains.rider.test.environment

import com.intellij.util.LineSeparator
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.getPersistentCacheFolder
import com.jetbrains.rider.test.framework.testData.TestDataStorage
import com.jetbrains.rider.test.scriptingApi.div
import java.io.File

const val localNuGetRepoPlaceholder = "{LOCAL_NUGET_REPO}"
const val globalNugetCachePlaceholder = "{GLOBAL_PLACEHOLDER}"
const val defaultNugetCachePlaceholder = "{NUGET_CACHE_PLACEHOLDER}"
const val fallbackNugetDirPlaceholder = "{FALLBACK_PLACEHOLDER}"
const val clearFallbackFoldersPlaceholder = "{CLEAR_FALLBACK_FOLDERS}"

/**
 * Copies the test case sources into the active solution directory (if they exist),
 * then writes a NuGet.config into the active solution that points to the local NuGet repository
 * and the fake global cache folder. Lines still containing placeholders are removed.
 *
 * @param localNuGetRepoDirectory The place we should look for the NuGet packages required for the test
 * @param activeSolutionDirectory The directory where the active solution currently exists or should be copied to
 * @param clearFallbackFolders If true, a `<clear/>` element is inserted in place of the fallback folders placeholder
 */
fun TestDataStorage.prepareLocalNuGetRepoAndConfig(
    localNuGetRepoDirectory: File,
    activeSolutionDirectory: File,
    clearFallbackFolders : Boolean = false
) {

    // Sources are copied first so that a NuGet.config shipped with the test case is picked up
    // below and then overwritten in place.
    if(testCaseSourceDirectory.exists()) {
        testCaseSourceDirectory.copyRecursively(activeSolutionDirectory, overwrite = true)
    }

    // ensure we have a NuGet.config with our local NuGet repo and no other sources
    val nugetConfig = activeSolutionDirectory / "NuGet.config"
    val nugetConfigSource = if(nugetConfig.exists()) nugetConfig else testDataDirectory / "NuGet_local.config"
    // Placeholders must be replaced before the brace filter runs. Any placeholder left unfilled,
    // such as the fallback or default cache one, drops its whole line, and a filled path
    // containing braces is dropped too. When clearFallbackFolders is false, that placeholder
    // becomes an empty line, which stays in the output.
    val nuGetSettingsText = nugetConfigSource.readText()
        .replace(localNuGetRepoPlaceholder, localNuGetRepoDirectory.canonicalPath)
        .replace(clearFallbackFoldersPlaceholder, if(clearFallbackFolders) "    <clear/>" else "")
        .replace(globalNugetCachePlaceholder, TestDirectories.fakeGlobalCacheFolder.canonicalPath)
        .lines()
        .filter { line -> !"""\{.*\}""".toRegex().containsMatchIn(line) } // Remove any lines containing curly brackets - this is a quick fix to ensure we don't have unwanted placeholders from the testdata config
        .joinToString(LineSeparator.LF.separatorString)
    nugetConfig.writeText(nuGetSettingsText)
}

/**
 * Copies the NuGet config to the provided temp path.
 * Does NOT update the contents of it. Mostly used as the initial state of the NuGet.config that can then
 * get changed by other functions to add specific sources
 */
private fun copyNuGetConfigToDir(testDataFolder: File, targetDir: File) {
    frameworkLogger.info("copyNuGetConfigToTempDir to ${targetDir.canonicalPath}")

    if(!targetDir.exists())
        targetDir.mkdirs()

    // sources should be taken from NuGet_template.config if it exists, NuGet.config otherwise
    val nugetConfigSource = testDataFolder.resolve("NuGet_template.config").takeIf { it.exists() }
        ?: testDataFolder.resolve("NuGet.config");

    // Overwrites any existing NuGet.config, so every call starts again from the template.
    nugetConfigSource.copyTo(File(targetDir, "NuGet.config"), true)
}

/**
 * Prepares a folder inside the provided path with a copy of the NuGet.config file
 * and then fills in the fallback, global packages and default cache placeholders.
 * Lines still containing placeholders are removed.
 *
 * @param nuGetFallbackFolder The fallback folder path to put into the NuGet.config
 * @param testDataDirectory The directory from which the NuGet.config template is taken
 * @param globalPackagesFolder The global packages folder path to put into the NuGet.config
 * @param defaultNugetCache The default NuGet cache path to put into the NuGet.config
 * @param nugetConfigTargetDir The directory to write the NuGet.config to, [TestDirectories.jetTestRider] if null
 * @param onlyLocalPackages If true, lines referring to nuget.org are removed
 * @param clearSources If false, `<clear />` lines are removed
 */
fun updateNugetConfigNugetFallBackFolder(
    nuGetFallbackFolder: String?,
    testDataDirectory: File,
    globalPackagesFolder: String? = null,
    defaultNugetCache: String? = null,
    nugetConfigTargetDir: File? = null,
    onlyLocalPackages: Boolean = false,
    clearSources: Boolean = true
) {
    val targetPath = (nugetConfigTargetDir ?: TestDirectories.jetTestRider).toPath()
    val nugetConfigTarget = targetPath.resolve("NuGet.config").toFile()
    frameworkLogger.info("updateNugetConfigNugetFallBackFolder in ${nugetConfigTarget.canonicalPath}")

    // get nuget config and write template inside current path
    val parentPath = nugetConfigTarget.parentFile
    // Resets the target file to the template, which discards edits made by earlier calls.
    copyNuGetConfigToDir(testDataDirectory, parentPath)

    // A null argument is replaced by "{}" so that the brace filter below removes that line. The
    // last filter matches only the spaced form <clear />.
    val nuGetSettingsText = nugetConfigTarget.readText()
        .replace(fallbackNugetDirPlaceholder, if(nuGetFallbackFolder != null) nuGetFallbackFolder else "{}")
        .replace(globalNugetCachePlaceholder, if(globalPackagesFolder != null) globalPackagesFolder else "{}")
        .replace(defaultNugetCachePlaceholder, if(defaultNugetCache != null) defaultNugetCache else "{}")
        .lines()
        .filter { line -> !"""\{.*\}""".toRegex().containsMatchIn(line) } // Remove any lines containing curly brackets - this is a quick fix to ensure we don't have unwanted placeholders from the testdata config
        .filter { line -> !onlyLocalPackages || !line.contains("nuget.org")}
        .filter { line -> clearSources || !line.contains("<clear />")}
        .joinToString(LineSeparator.LF.separatorString)

    nugetConfigTarget.writeText(nuGetSettingsText)
}

/***
 * Search all NuGet.config files in the given directory and delete them
 * if shouldDelete is true.
 * @param targetDirectory Directory to search for NuGet.config files
 * @param shouldDelete If true, NuGet.config files will be deleted. Otherwise, they will be just logged
 */
fun processNuGetConfigs(targetDirectory: File, shouldDelete: Boolean = false){
    // gather all NuGet.config from the solution directory and log their absolute paths
    val nuGetConfigFiles = targetDirectory.walk()
        .filter { file -> file.name.lowercase() == "nuget.config" }

    // walk() is lazy, so this check, the log message and the delete loop each traverse the tree
    // again.
    if(!nuGetConfigFiles.any()){
        return
    }

    frameworkLogger.warn("NuGet.Config files are found in the solution directory (" +
            "${nuGetConfigFiles.joinToString(",") { file -> "'${file.canonicalPath}'"}})")

    // delete all NuGet.config files from the solution directory
    if(shouldDelete){
        frameworkLogger.info("We are going to delete all listed NuGet.Config files")
        for(nugetConfigFile in nuGetConfigFiles) {
            try {
                frameworkLogger.info("Removing ${nugetConfigFile.canonicalPath}")
                nugetConfigFile.delete()
            }
            catch (e: Exception) {
                frameworkLogger.error("Failed to delete ${nugetConfigFile.canonicalPath}, Exception: $e")
            }
        }
    }
    else{
        frameworkLogger.info("Skip deleting NuGet.Config files because of the given VM options")
    }
}

private const val persistentCacheNugetFallbackDirName = "NuGetFb"
private const val persistentCacheNugetPerfFallbackDirName = "NuGetFbPerf"
private const val nuGetSourcesDownloadDirName = "NuGetFbSources"
/**
 * Lazy, so getPersistentCacheFolder() is read on first access rather than at initialization.
 */
val persistentCacheNugetFallbackDir by lazy { File(getPersistentCacheFolder(), persistentCacheNugetFallbackDirName) }
val persistentCacheNugetPerfFallbackDir by lazy { File(getPersistentCacheFolder(), persistentCacheNugetPerfFallbackDirName) }
val nuGetSourcesDownloadDir by lazy { File(getPersistentCacheFolder(), nuGetSourcesDownloadDirName) }

fun resetNuGetTestCacheFolder(){
    if(TestDirectories.fakeGlobalCacheFolder.exists()){
        //if exists - just fully delete it
        TestDirectories.fakeGlobalCacheFolder.deleteRecursively()
    }

    // Deleting and then recreating leaves an empty folder. mkdir creates only the last level, so
    // its parent must already exist.
    TestDirectories.fakeGlobalCacheFolder.mkdir()
}
