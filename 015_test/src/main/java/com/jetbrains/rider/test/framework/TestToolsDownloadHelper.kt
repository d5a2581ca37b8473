/*
 * Downloads archived test tools and test data into a persistent cache folder, extracts each
 * archive into a folder named after the archive plus a short URL digest, and decides whether a
 * cached folder can be reused by checking stamp files. Control goes from the retry wrappers into
 * downloadAndExtractArchiveArtifactIntoPersistentCache, which resolves the cache through
 * getPersistentCacheFolder, reuses or deletes the destination, downloads and unpacks the archive,
 * writes the stamps, diffs old against new content and validates again. The only shared state is
 * the file system: the "<folder name>/<count>" stamp must be written after extraction and before
 * hasValidStamp runs. A separate time stamp of last access lets deleteOldFromCache remove folders
 * that have gone unused.
 */
package com.jetbrains.rider.test.framework

import com.intellij.openapi.diagnostic.LogLevel
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.SystemProperties
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.suplementary.RiderTestUtils
import com.jetbrains.rider.utils.getFilesCountFromArchive
import com.jetbrains.rider.utils.isFileDownloadedAndConsistent
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.UUID
import java.util.stream.Collectors
import kotlin.io.path.absolutePathString

const val TEST_DATA_DOWNLOAD_URL = "https://packages.example/files/p/net/test-data"

const val PUBLIC_JETBRAINS_DOWNLOAD_URL = "https://downloads.example/resources/dotnet/releases"

/**
 * Subfolders of the persistent cache: tool archives and test-data archives are kept apart, and
 * deleteOldTestToolsAndSolutions cleans both the same way.
 */
const val TEST_TOOLS_CACHE_DIRECTORY_NAME = "TestTools"
const val SOLUTIONS_CACHE_DIRECTORY_NAME = "TestSolutions"

/**
 * Resolved again on every call, so downloads and cleanup always agree on the root folder; the
 * agent property wins, otherwise a platform-specific fallback folder is created when missing.
 */
fun getPersistentCacheFolder(): File {
    // The cast to String? plus orEmpty makes an absent property fall into the fallback branch
    // instead of failing.
    val agentCacheFolder = (TeamCityHelper.systemProperties["agent.persistent.cache"] as String?).orEmpty()
    return if (agentCacheFolder.isEmpty()) {
        frameworkLogger.info("TestToolsDownloadHelper: Property \"agent.persistent.cache\" not exists. Using company specific temp folder.")
        if (SystemInfo.isWindows) {
            if (TestDirectories.jetBrainsTempDirectory.exists())
            {
                frameworkLogger.debug("Persistent Cache folder `${TestDirectories.jetBrainsTempDirectory.canonicalPath}` content:\n${with(RiderTestUtils) { TestDirectories.jetBrainsTempDirectory.formatDirectoryTree() }}")
                TestDirectories.jetBrainsTempDirectory
            }
            else
            {
                TestDirectories.jetBrainsTempDirectory.mkdirs()
                TestDirectories.jetBrainsTempDirectory
            }
        } else {
            // Non-Windows fallback: a folder under the user's home .local/share, created if
            // needed.
            File(System.getProperty("user.home"))
                    .resolve(".local")
                    .resolve("share")
                    .resolve("JetBrains")
                    .also { it.mkdirs() }
        }
    } else {
        val persistentCacheFolder = File(agentCacheFolder)
        frameworkLogger.info("TestToolsDownloadHelper: Using agent persistent cache from folder: ${persistentCacheFolder.canonicalPath}")
        // This assert only fires when JVM assertions are enabled; without them the configured path
        // is returned even if it is missing.
        assert(persistentCacheFolder.run { exists() && isDirectory }) { "persistentCacheFolder not exists" }
        persistentCacheFolder
    }
}

/**
 * Lists regular files up to 256 levels deep, skipping names in STAMP_FILE_EXCLUDE_LIST, as paths
 * relative to the folder (folder/a/b.txt becomes a/b.txt) and sorted; the size of this list is the
 * file count held in stamps.
 */
fun getFilesFromFs(folder: Path): List<String> {
    return Files
        .find(folder, 256, { path, attr -> !attr.isDirectory && !STAMP_FILE_EXCLUDE_LIST.contains(path.fileName.toString()) })
        .map { it.toFile().relativeTo(folder.toFile()).path }
        .sorted()
        .collect(Collectors.toList())
}

/**
 * Writes "<folder name>/<count>", for example "tool-1a2b3c4d/42", with the count taken from the
 * archive entries, and returns those entries.
 */
fun writeStamp(archiveFile: File, folder: File): List<String>
{
    // The same exclude list is passed so the archive's entry count and getFilesFromFs count the
    // same kind of files.
    val archiveContent = getFilesCountFromArchive(archiveFile, STAMP_FILE_EXCLUDE_LIST)
    val stamp = archiveContent.size
    frameworkLogger.info("TestToolsDownloadHelper: Write file count: $stamp in stamp file in ${archiveFile.name}")
    folder.combine("jet-file-stamp.txt").writeText("${folder.name}/$stamp", Charsets.UTF_8)
    return archiveContent
}

/**
 * Same stamp format, but the count comes from the files now on disk, so the stamp freezes the
 * folder as it currently is.
 */
fun writeStamp(folder: File, logLevel: LogLevel = LogLevel.INFO)
{
    val folderPath = folder.toPath()
    val stamp = getFilesFromFs(folderPath).size
    frameworkLogger.log(logLevel, "TestToolsDownloadHelper: Write file count: $stamp in stamp file in ${folder.path}")
    folder.combine("jet-file-stamp.txt").writeText("${folder.name}/$stamp", Charsets.UTF_8)
}

/**
 * Stores the current epoch milliseconds as text; deleteOldFromCache measures idle time from it.
 */
fun updateLastAccessStamp(folder: File) {
    val stamp = System.currentTimeMillis().toString()
    folder.combine("jet-time-stamp.txt").writeText(stamp)
}

fun getLastAccessStamp(folder: File): Long {
    val timeStampFile = folder.combine("jet-time-stamp.txt")
    // A folder with no time stamp gets one set to now, so it counts as just used; content that is
    // not a number makes toLong throw.
    if (!timeStampFile.exists()) updateLastAccessStamp(folder)
    return timeStampFile.readText().toLong()
}

/**
 * Applies one extension set and one age limit to both cache subfolders.
 */
fun deleteOldTestToolsAndSolutions(days: Int) {
    deleteOldFromCache(TEST_TOOLS_CACHE_DIRECTORY_NAME, setOf("zip", "gz", "nupkg"), days)
    deleteOldFromCache(SOLUTIONS_CACHE_DIRECTORY_NAME, setOf("zip", "gz", "nupkg"), days)
}

/**
 * Returns false for a missing stamp, malformed content or a name mismatch; the costly file count
 * is compared only under TeamCity or when ENABLE_STAMP_VALIDATION is set. An empty
 * originFolderName means the folder's own name is expected in the stamp.
 */
fun hasValidStamp(folder: File, originFolderName: String = "", logLevel: LogLevel = LogLevel.INFO): Boolean
{
    val start = System.currentTimeMillis()
    frameworkLogger.log(logLevel, "TestToolsDownloadHelper: Start stamp validation for folder: $folder")
    val stampFile = folder.combine("jet-file-stamp.txt")
    if (!stampFile.exists())
    {
        val end = (System.currentTimeMillis() - start).toDouble() / 1000
        frameworkLogger.warn("TestToolsDownloadHelper: Stamp file does not exist at “$stampFile”. Validation time ${"%.2f".format(end)}s")
        return false
    }

    val content = stampFile.readText(Charsets.UTF_8).trim()
    // Exactly two parts are required: "tool-1a2b3c4d/42" gives name "tool-1a2b3c4d" and count
    // "42", while "a/b/c" is rejected; the return inside run leaves hasValidStamp itself.
    val (stampFolderName, stampCount) = content.split('/').takeIf { it.size == 2 } ?:
        run {
            val end = (System.currentTimeMillis() - start).toDouble() / 1000
            frameworkLogger.warn("TestToolsDownloadHelper: Stamp file contains unknown content. Validation time ${"%.2f".format(end)}s")
            return false
        }

    val folderName = originFolderName.ifEmpty { folder.name }

    if (stampFolderName != folderName)
    {
        frameworkLogger.warn("TestToolsDownloadHelper: Folder name was modified stampFolderName=$stampFolderName, folderName=$folderName.")
        return false
    }

    // Outside CI, and unless the property is set, a matching name is treated as enough to reuse
    // the folder.
    if (!TeamCityHelper.isUnderTeamCity && !SystemProperties.getBooleanProperty("ENABLE_STAMP_VALIDATION", false))
    {
        frameworkLogger.log(logLevel, "TestToolsDownloadHelper: Folder content is valid.")
        return true
    }

    frameworkLogger.log(logLevel, "TestToolsDownloadHelper: Make content check because running under TeamCity")

    // The count is compared as text, so the stamp must hold the plain decimal number that
    // writeStamp writes.
    val count = getFilesFromFs(folder.toPath()).size.toString()
    return if (stampCount == count)
    {
        val end = (System.currentTimeMillis() - start).toDouble() / 1000
        frameworkLogger.log(logLevel, "TestToolsDownloadHelper: Stamp is valid. Validation time ${"%.2f".format(end)}s")
        true
    }
    else
    {
        val end = (System.currentTimeMillis() - start).toDouble() / 1000
        frameworkLogger.warn("TestToolsDownloadHelper: Folder content was modified. Details: Stamp file=${stampFolderName}/${stampCount}, now=$folderName/$count. Validation time ${"%.2f".format(end)}s")
        false
    }

}

/**
 * Runs the shared download with the TestTools cache subfolder inside
 * runTestSetupActivityWithRetries.
 */
fun downloadAndExtractTestToolArchiveArtifactIntoPersistentCache(artifactUrl: String,
                                                             postDownloadAction: ((File) -> Unit)? = null,
                                                             destinationFolderChildName: String? = null)
    = TestToolsDownloadHelperState.runTestSetupActivityWithRetries("Download and extract archive artifact into persistent cache", 3, 1000L) {
        downloadAndExtractArchiveArtifactIntoPersistentCache(artifactUrl, postDownloadAction, destinationFolderChildName, TEST_TOOLS_CACHE_DIRECTORY_NAME)
}

/**
 * Same as the tool variant, but the archive goes into the TestSolutions subfolder.
 */
fun downloadAndExtractTestDataArchiveArtifactIntoPersistentCache(artifactUrl: String,
                                                             postDownloadAction: ((File) -> Unit)? = null,
                                                             destinationFolderChildName: String? = null)
    = TestToolsDownloadHelperState.runTestSetupActivityWithRetries("Download and extract archive artifact into persistent cache", 3, 1000L) {
        downloadAndExtractArchiveArtifactIntoPersistentCache(artifactUrl, postDownloadAction, destinationFolderChildName, SOLUTIONS_CACHE_DIRECTORY_NAME)
}

// Hex of the first four bytes of the SHA-1 of the input; appended to cache folder names
// so that artifacts with the same file name but different URLs do not overwrite each other.
fun calculateArtifactDigest(input: String): String {
    val msdDigest = MessageDigest.getInstance("SHA-1")
    msdDigest.update(input.toByteArray())
    // "%02x" on a Byte prints negative values as unsigned, so the result is always eight hex
    // characters.
    return msdDigest.digest().take(4).joinToString("") { "%02x".format(it).lowercase() }
}

fun downloadAndExtractArchiveArtifactIntoPersistentCache(artifactUrl: String,
                                                         postDownloadAction: ((File) -> Unit)? = null,
                                                         destinationFolderChildName: String? = null,
                                                         subdirectory: String? = null): File {
    val cacheFolder: File = if (subdirectory != null) getPersistentCacheFolder().resolve(subdirectory) else getPersistentCacheFolder()

    cacheFolder.run { if (!exists()) mkdirs() }
    val postfix = calculateArtifactDigest(artifactUrl)
    val fileFromUrl = File(artifactUrl.split('/').last())
    val fileNameWoExt = fileFromUrl.nameWithoutExtension
    // For ".../tool.tar.gz", nameWithoutExtension gives "tool.tar" and the suffix removal gives
    // "tool"; for "tool.zip" it is "tool". The destination becomes "tool-<8 hex digits>" unless
    // destinationFolderChildName overrides the first part.
    val fileName = fileNameWoExt.removeSuffix(".tar")
    val folderName = destinationFolderChildName ?: fileName
    val destinationFolder = File(cacheFolder, "$folderName-${postfix}")

    var oldDestinationFolderContent = mutableListOf<String>()

    if (destinationFolder.exists()) {
        // String.toBoolean accepts only "true" in any letter case, so any other value of
        // FORCE_TEST_ARTIFACT_RELOAD still allows reuse.
        if (hasValidStamp(destinationFolder) &&
            System.getenv("FORCE_TEST_ARTIFACT_RELOAD")?.toBoolean() != true) {
            frameworkLogger.info("TestToolsDownloadHelper: URL $artifactUrl already downloaded into ${destinationFolder.canonicalPath}")
            // Only local runs refresh the access time here; on CI the folder keeps its earlier
            // time stamp.
            if (!TeamCityHelper.isUnderTeamCity) {
                updateLastAccessStamp(destinationFolder)
            }
            frameworkLogger.debug("DestinationFolder folder `${destinationFolder}` content:\n${with(RiderTestUtils) { destinationFolder.formatDirectoryTree() }}")

            return destinationFolder
        }

        // The old listing is kept so compareFileLists can log what a re-download changed.
        oldDestinationFolderContent.addAll(getFilesFromFs(destinationFolder.toPath()))

        // If stamp not valid or FORCE_TEST_ARTIFACT_RELOAD is set to true, try to cleanup destination folder.
        frameworkLogger.info("TestToolsDownloadHelper: Cleanup existing destination folder: ${destinationFolder.canonicalPath}")
        destinationFolder.deleteRecursively()
    }

    assert(!destinationFolder.exists()) { "Cannot cleanup destination directory: ${destinationFolder.canonicalPath}" }
    // The temporary archive keeps the full double extension: "tool.tar.gz" becomes
    // "tool.tar-<digest>.tar.gz", and "tool.zip" becomes "tool-<digest>.zip".
    val tempFile = File(cacheFolder, "$fileNameWoExt-${postfix}.${if (fileFromUrl.name.endsWith(".tar.gz")) "tar.gz" else fileFromUrl.extension}")


    // An archive left from an earlier attempt is reused when isFileDownloadedAndConsistent accepts
    // it, so retries need not download again.
    if (isFileDownloadedAndConsistent(artifactUrl, tempFile, InternalDownloadHelper.getSpaceAuthToken(), frameworkLogger)) {
        frameworkLogger.info("TestToolsDownloadHelper: $artifactUrl already downloaded into ${tempFile.canonicalPath}")
    } else {
        // Free space is bytes divided by 2^20, that is, megabytes.
        frameworkLogger.info("TestToolsDownloadHelper: Start download URL: $artifactUrl into ${tempFile.canonicalPath} free space ${"%.2f".format(cacheFolder.freeSpace.toDouble() / (1 shl 20))} MB")
        TestToolsDownloadHelperState.downloadUrlToFileWithProgress(artifactUrl, tempFile)
    }

    frameworkLogger.info("TestToolsDownloadHelper: Extract file $tempFile free space ${"%.2f".format(cacheFolder.freeSpace.toDouble() / (1 shl 20))} MB")
    TestToolsDownloadHelperState.unarchiveFileWithProgress(tempFile, destinationFolder)
    frameworkLogger.debug("Unarchive finished. $destinationFolder content: .\n${with(RiderTestUtils) { destinationFolder.formatDirectoryTree() }}")

    if (!TeamCityHelper.isUnderTeamCity) {
        updateLastAccessStamp(destinationFolder)
    }

    // The stamp's count comes from the archive entries, not the disk, so the check at the end
    // catches extraction that produced more or fewer files, when the count is compared at all.
    val archiveContent = writeStamp(tempFile, destinationFolder)

    val newDestinationFolderContent = getFilesFromFs(destinationFolder.toPath())
    compareFileLists(oldDestinationFolderContent, newDestinationFolderContent)

    frameworkLogger.info("TestToolsDownloadHelper: Delete $tempFile")
    // Up to five delete attempts, with a one-second pause after each failed one; a warning is
    // logged only when the last attempt throws, and deleteOnExit is the final fallback.
    var retryCount = 5
    while (tempFile.exists() && retryCount > 0) {
        try {
            if (tempFile.delete()) break
            retryCount--
        } catch (e: IOException) {
            retryCount--

            if (retryCount == 0) {
                frameworkLogger.warn("Cannot delete file: $tempFile", e)
            }
        }
        // File lock can be released later, so we wait and retry
        Thread.sleep(1000)
    }
    if (tempFile.exists()) tempFile.deleteOnExit()

    frameworkLogger.info("TestToolsDownloadHelper: Finish download and extract")

    // Check Stamp, warn and copy to output listing files if needed
    frameworkLogger.info("TestToolsDownloadHelper: Validate stamp")
    // Extracted content is checked against the fresh stamp before postDownloadAction may run; on
    // failure both listings are kept in temp logs for comparison.
    if (!hasValidStamp(destinationFolder)) {
        val archiveLogTempFile = Files.createTempFile("ArchiveContent-$fileName", ".log").apply {
            Files.write(this, archiveContent)
        }
        val fsLogTempFile = Files.createTempFile("FsContent-$fileName", ".log").apply {
            Files.write(this, getFilesFromFs(destinationFolder.toPath()))
        }

        // On TeamCity the two logs are published as build artifacts through service messages
        // written to standard output.
        if (TeamCityHelper.isUnderTeamCity) {
            with(System.out) {
                println(ServiceMessage.asString("publishArtifacts", archiveLogTempFile.absolutePathString()))
                println(ServiceMessage.asString("publishArtifacts", fsLogTempFile.absolutePathString()))
            }
        }
        // postDownloadAction is skipped whenever this is thrown.
        throw AssertionError("Stamp file invalid")
    }

    postDownloadAction?.invoke(destinationFolder)

    return destinationFolder
}

/**
 * Logs a multiset difference of two relative-path lists: old [a, b] and new [b, c] give "+c" and
 * "-a". Nothing is written when either list is empty, which is always the case for a first
 * download.
 */
fun compareFileLists(oldList: List<String>, newList: List<String>) {
    if (oldList.isEmpty()) {
        frameworkLogger.info("File lists comparison result: oldList is empty")
        return
    }

    if (newList.isEmpty()) {
        frameworkLogger.info("File lists comparison result: newList is empty")
        return
    }

    val oldItems = oldList.toMutableList()
    val newItems = mutableListOf<String>()
    newList.forEach { item ->
        if (oldItems.contains(item)) {
            // remove takes out a single occurrence, so duplicate paths are matched one for one.
            oldItems.remove(item)
        } else {
            newItems.add(item)
        }
    }

    // The result file is published as an artifact under TeamCity, like the stamp-failure logs.
    val fsLogTempFile = Files.createTempFile("FsComparisonResult-${UUID.randomUUID()}", ".log")
    val result = mutableListOf("File lists comparison result:")
        .apply {
            newItems.forEach { item -> add("+" + item) }
            oldItems.forEach { item -> add("-" + item) }
        }

    frameworkLogger.info("Write comparison result in file: $fsLogTempFile")
    Files.write(fsLogTempFile, result)

    if (TeamCityHelper.isUnderTeamCity) {
        with(System.out) {
            println(ServiceMessage.asString("publishArtifacts", fsLogTempFile.absolutePathString()))
        }
    }
}

/**
 * Sends a message to the Logger method for its level; any other level logs an error naming that
 * level, and the message itself is dropped.
 */
fun Logger.log(level: LogLevel, message: String) {
    when(level) {
        LogLevel.ERROR -> error(message)
        LogLevel.WARNING -> warn(message)
        LogLevel.INFO -> info(message)
        LogLevel.DEBUG -> debug(message)
        LogLevel.TRACE -> trace(message)
        else -> error("Unknown Log Level ${level.name}")
    }
}

/**
 * Downloads a single file without extracting it or writing stamps, creating parent folders first.
 */
fun ensureDownloaded(url: String, file: File) {
    frameworkLogger.info("Check file '${file.absolutePath}' and download if needed.")
    if (isFileDownloadedAndConsistent(url, file, InternalDownloadHelper.getSpaceAuthToken(), frameworkLogger)) {
        frameworkLogger.info("File '${file.absolutePath}' already exists. Skip download.")
    } else {
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        frameworkLogger.info("Downloading file from url '$url'.")
        TestToolsDownloadHelperState.downloadUrlToFileWithProgress(url, file)
    }
}

/**
 * Loose files with a listed extension are deleted at any age, since archives are removed after
 * extraction anyway; folders go only when idle longer than days. A missing cache subfolder makes
 * listFiles return null, so nothing happens.
 */
private fun deleteOldFromCache(dirName: String, extensions: Set<String>, days: Int) {
    getPersistentCacheFolder().resolve(dirName).listFiles()?.forEach { file ->
        if (!file.isDirectory) {
            if (file.extension in extensions) {
                frameworkLogger.info("Try to delete '${file.absolutePath}'")
                if (file.deleteRecursively()) frameworkLogger.info("'${file.absolutePath}' was deleted successfully")
            }
        } else {
            val lastAccessTime = getLastAccessStamp(file)
            val currentTime = System.currentTimeMillis()

            // Integer division counts whole days: 2.5 idle days gives 2, which with days = 2 keeps
            // the folder.
            val noUsageDays = (currentTime - lastAccessTime) / 86_400_000 // 86400000 - 1 day in ms
            if (noUsageDays > days) {
                frameworkLogger.info("Try to delete '${file.absolutePath}', file was not used for $noUsageDays days")
                if (file.deleteRecursively()) {
                    frameworkLogger.info("'${file.absolutePath}' was deleted successfully")
                }
            }
        }
    }
}
