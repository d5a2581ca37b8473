/*
 * Turns off both flags of the default manager, so prepareNugetConfigs never wires in the fallback
 * folder, and dumpUsedNugets skips the package comparison but still dumps and deletes the fake
 * cache.
 */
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
    override val useLocalNuGetsOnly: Boolean
        get() = false
    override val overrideNugetConfig: Boolean
        get() = false
}
