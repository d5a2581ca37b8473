/*
 * Builds the file layout of one test's data from two inputs that subclasses supply, testClass and
 * testMethodName. The layout starts at a root taken from the marker found for the test class and
 * has a solutions directory under it. Below the root sit a directory per class and a directory per
 * method, with source and gold subdirectories inside the method directory. Each path getter
 * recomputes its value on every access. Only the marker search is cached, and it runs lazily on
 * first use.
 */
package com.jetbrains.rider.test.framework.testData

import com.jetbrains.rider.test.framework.combine
import java.io.File

abstract class BaseTestDataStorage : TestDataStorage {
    companion object {
        const val TEST_SOURCE_DIRECTORY_NAME = "source"
        const val TEST_GOLD_DIRECTORY_NAME = "gold"
        const val TEST_SOLUTIONS_DIRECTORY_NAME = "solutions"
    }

    abstract val testMethodName: String
    abstract val testClass: Class<*>

    /**
     * Removes the marker's package name and turns the remaining dots into separators. For example,
     * with marker package com.a, the class com.a.b.FooTest becomes ".b.FooTest", and with "/" as
     * the separator that gives "/b/FooTest".
     */
    protected fun getTestClassDirectoryPath(testClass: Class<*>): String {
        return testClass
                .canonicalName
                .replace(testDataMarker.javaClass.packageName, "")
                .replace(".", File.separator)
    }

    //cached value of the marker search
    private val testDataMarker: IRiderTestDataMarker by lazy { IRiderTestDataMarker.findRiderTestDataMarker(testClass) }

    override val testDataDirectory: File
        get() = testDataMarker.testData

    override val solutionSourceRootDirectory: File
        get() = testDataDirectory.combine(TEST_SOLUTIONS_DIRECTORY_NAME)

    override val testClassDataDirectory: File
        get() = testDataDirectory.combine(getTestClassDirectoryPath(testClass))

    override val testCaseDataDirectory: File
        get() = testClassDataDirectory.combine(testMethodName)

    override val testCaseSourceDirectory: File
        get() = testCaseDataDirectory.combine(TEST_SOURCE_DIRECTORY_NAME)

    override val testCaseGoldDirectory: File
        get() = testCaseDataDirectory.combine(TEST_GOLD_DIRECTORY_NAME)

    /**
     * The gold file sits inside the gold directory and is named after testMethodName itself, with
     * no extension added.
     */
    override val testGoldFile: File
        get() = testCaseGoldDirectory.let { File(it, testMethodName) }

    open override val customGoldSuffixes: List<String>
        get() = emptyList()

}
