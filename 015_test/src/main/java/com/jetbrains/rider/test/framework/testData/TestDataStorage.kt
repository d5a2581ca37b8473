/*
 * Declares the directories and files a test reads its data from, along with any extra gold-file
 * suffixes. The nested Scope forwards every member to a wrapped testDataStorage. A class
 * implementing Scope therefore only has to supply that one property and can still override single
 * members.
 */
package com.jetbrains.rider.test.framework.testData

import java.io.File

interface TestDataStorage {

    val testDataDirectory: File

    val solutionSourceRootDirectory: File

    val testClassDataDirectory: File
    val testCaseDataDirectory: File

    val testCaseSourceDirectory: File

    val testCaseGoldDirectory: File
    val testGoldFile: File

    /**
     * BaseTestDataStorage returns an empty list here, so only subclasses add suffixes.
     */
    val customGoldSuffixes: List<String>

    /**
     * The getters forward on every access, so each value always reflects the wrapped storage's
     * current state.
     */
    interface Scope : TestDataStorage {
        val testDataStorage: TestDataStorage

        override val testDataDirectory: File
            get() = testDataStorage.testDataDirectory

        override val solutionSourceRootDirectory: File
            get() = testDataStorage.solutionSourceRootDirectory

        override val testClassDataDirectory: File
            get() = testDataStorage.testClassDataDirectory

        override val testCaseDataDirectory: File
            get() = testDataStorage.testCaseDataDirectory

        override val testCaseSourceDirectory: File
            get() = testDataStorage.testCaseSourceDirectory

        override val testCaseGoldDirectory: File
            get() = testDataStorage.testCaseGoldDirectory


        override val testGoldFile: File
            get() = testDataStorage.testGoldFile


        open override val customGoldSuffixes: List<String>
            get() = testDataStorage.customGoldSuffixes
    }
}
