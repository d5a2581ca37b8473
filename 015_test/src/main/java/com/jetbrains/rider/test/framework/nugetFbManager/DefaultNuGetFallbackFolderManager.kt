/*
 * Sets up NuGet configuration for a test run and reports how the packages on disk compare with a
 * package list file in the test data. prepareNugetConfigs rewrites the configs in the test work
 * directory. When the override is on and the list allows local-only packages, it also points them
 * at a prepared fallback folder. dumpUsedNugets optionally dumps the package list, logs
 * differences between disk and list under that same check, and then deletes the fake global cache.
 * The two open flags let subclasses change this behaviour.
 */
package com.jetbrains.rider.test.framework.nugetFbManager

import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.environment.persistentCacheNugetFallbackDir
import com.jetbrains.rider.test.environment.nuGetSourcesDownloadDir
import com.jetbrains.rider.test.environment.processNuGetConfigs
import com.jetbrains.rider.test.environment.updateNugetConfigNugetFallBackFolder
import com.jetbrains.rider.test.framework.NuGetFallbackDirSetupHelper
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.TestFrameworkSettings
import com.jetbrains.rider.test.framework.testData.TestDataStorage
import com.jetbrains.rider.test.framework.workDirectory.TestWorkDirectoryStorage
import com.jetbrains.rider.test.scriptingApi.div
import com.jetbrains.rider.test.tooling.packages.NuGetFallbackFolderPackagePreparer
import java.io.File
import kotlin.io.deleteRecursively
import kotlin.io.readText

open class DefaultNuGetFallbackFolderManager(
    val testDataStorage: TestDataStorage,
    val testWorkDirectoryStorage: TestWorkDirectoryStorage
) : NuGetFallbackFolderManager {
    /**
     * Lazy, so the test data directory is resolved only on first use. The list file also decides
     * whether local-only packages can be used.
     */
    private val nuGetFallbackFolderPackagesList by lazy { testDataStorage.testDataDirectory / "NuGetRepoPackagesList.txt" }
    /**
     * The list path is passed as a lambda, which defers the lazy lookup. The folder's root is read
     * only on branches where the override is on and the list check passes.
     */
    private val nuGetFallbackFolder by NuGetFallbackFolderPackagePreparer(
        { nuGetFallbackFolderPackagesList },
        nuGetSourcesDownloadDir,
        persistentCacheNugetFallbackDir,
        false)

    open val overrideNugetConfig: Boolean = true
    open val useLocalNuGetsOnly: Boolean = false

    override fun prepareNugetConfigs() {
        // Example: with overrideNugetConfig false the && short-circuits, so the list file is never
        // checked and a null fallback path is passed below.
        val prepareNugetFb = overrideNugetConfig && NuGetFallbackDirSetupHelper.canUseLocalNuGetPackagesOnly(
                nuGetFallbackFolderPackagesList)
        processNuGetConfigs(testWorkDirectoryStorage.testWorkDirectory, prepareNugetFb)
        val nugetFallback = if (prepareNugetFb) nuGetFallbackFolder.root.canonicalPath else null
        // The cache argument prefers the default NuGet cache folder when it exists and otherwise
        // reuses the fallback path, which may be null. While package-list dumping is enabled, both
        // trailing flags are false.
        updateNugetConfigNugetFallBackFolder(
                nugetFallback,
                testDataStorage.testDataDirectory,
                TestDirectories.fakeGlobalCacheFolder.canonicalPath,
                if (TestDirectories.defaultNuGetCacheFolder.exists())
                    TestDirectories.defaultNuGetCacheFolder.canonicalPath
                else
                    nugetFallback,
                TestDirectories.testRunTempDirectory,
                !TestFrameworkSettings.NugetFallBack.isDumpNugetPackagesList && useLocalNuGetsOnly,
                !TestFrameworkSettings.NugetFallBack.isDumpNugetPackagesList)
    }

    override fun dumpUsedNugets() {
        // Dumping runs before the fake global cache is deleted at the end of this method, since
        // that folder is passed to it.
        if (TestFrameworkSettings.NugetFallBack.isDumpNugetPackagesList) {
            NuGetFallbackDirSetupHelper.dumpNugetPackagesList(
                    nuGetFallbackFolderPackagesList,
                    TestDirectories.fakeGlobalCacheFolder)
        }
        if (overrideNugetConfig && NuGetFallbackDirSetupHelper.canUseLocalNuGetPackagesOnly(
                        nuGetFallbackFolderPackagesList)) {

            val nugetConfig = File(TestDirectories.testRunTempDirectory, "NuGet.config")
            if (nugetConfig.exists()) {
                frameworkLogger.info("Overriden Nuget.Config content:\n${nugetConfig.readText()}")
            }

            // Union of both caches, so a package present in either one counts as existing.
            val existingPackages = mutableSetOf<NuGetFallbackDirSetupHelper.NuGetPackage>()
            existingPackages.addAll(
                    NuGetFallbackDirSetupHelper.getNugetPackagesSetInCache(TestDirectories.defaultNuGetCacheFolder))
            existingPackages.addAll(NuGetFallbackDirSetupHelper.getNugetPackagesSetInCache(nuGetFallbackFolder.root))
            val expectedPackages = NuGetFallbackDirSetupHelper.getNuGetPackagesSet(nuGetFallbackFolderPackagesList)

            // Sorted so the logs come out in a stable order. Packages on disk but not in the list
            // are only traced, while listed but missing ones are warned below.
            for (nuget in existingPackages.subtract(expectedPackages).sorted()) {
                frameworkLogger.trace("${nuget.name} ${nuget.version} nuget exists on the disk, but not listed in the cache txt. Please, consider adding it to the rider/test/cases/testData/NuGetRepoPackagesList.txt")
            }

            for (nuget in expectedPackages.subtract(existingPackages).sorted()) {
                frameworkLogger.warn("${nuget.name} ${nuget.version} nuget is expected to be on the disk, but is not available")
            }
        }

        if (TestDirectories.fakeGlobalCacheFolder.exists()) {
            TestDirectories.fakeGlobalCacheFolder.deleteRecursively()
        }
    }
}
