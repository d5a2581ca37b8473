package com.jetbrains.rider.test.framework.nugetFbManager

import com.jetbrains.rider.test.framework.testData.TestDataStorage
import com.jetbrains.rider.test.framework.workDirectory.TestWorkDirectoryStorage

/**
 * The manager does not override NuGet configs with the local fallback folder.
 */
class LocalOnlyNuGetFallbackFolderManager(testDataStorage: TestDataStorage,
                                          testWorkDirectoryStorage: TestWorkDirectoryStorage) : DefaultNuGetFallbackFolderManager(
        testDataStorage,
        testWorkDirectoryStorage) {
    /**
     * Only local packages: prepareNugetConfigs drops the remote sources, but with the override off it
     * passes no fallback folder, and dumpUsedNugets skips the package comparison.
     */
    override val useLocalNuGetsOnly: Boolean
        get() = true
    override val overrideNugetConfig: Boolean
        get() = false
}
