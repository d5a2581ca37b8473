/*
 * Declares where a test works on disk, whether that directory should be cleaned, and how to save
 * its state.
 */
package com.jetbrains.rider.test.framework.workDirectory

import java.io.File

interface TestWorkDirectoryStorage {
    val testWorkDirectory: File

    val cleanTestWorkDirectory: Boolean

    fun storeCurrentSolutionState()

    /**
     * Scope forwards all three members to testWorkDirectoryStorage, so an implementer only has to
     * supply that one property.
     */
    interface Scope : TestWorkDirectoryStorage {

        val testWorkDirectoryStorage: TestWorkDirectoryStorage

        override val testWorkDirectory: File get() = testWorkDirectoryStorage.testWorkDirectory
        override val cleanTestWorkDirectory: Boolean get() = testWorkDirectoryStorage.cleanTestWorkDirectory
        override fun storeCurrentSolutionState() = testWorkDirectoryStorage.storeCurrentSolutionState()
    }
}
