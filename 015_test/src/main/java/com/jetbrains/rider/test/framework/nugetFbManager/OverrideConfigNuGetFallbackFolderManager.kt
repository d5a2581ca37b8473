/*
 * Forces both flags on, so the fallback folder is used whenever the helper accepts the package
 * list, and the local-only flag passed to the config update is true unless dumping is on.
 */
package com.jetbrains.rider.test.framework.nugetFbManager

import com.jetbrains.rider.test.framework.testData.TestDataStorage
import com.jetbrains.rider.test.framework.workDirectory.TestWorkDirectoryStorage

class OverrideConfigNuGetFallbackFolderManager(testDataStorage: TestDataStorage,
                                               testWorkDirectoryStorage: TestWorkDirectoryStorage) : DefaultNuGetFallbackFolderManager(
        testDataStorage,
        testWorkDirectoryStorage) {
    override val useLocalNuGetsOnly: Boolean
        get() = true
    override val overrideNugetConfig: Boolean
        get() = true
}
