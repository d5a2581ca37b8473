/*
 * Lets inherited tests reuse a parent's data by falling back through the test class's superclasses
 * and the interfaces each of them declares directly. Only testCaseDataDirectory is overridden, but
 * the base source, gold and gold-file paths are built on top of it, so they follow the fallback as
 * well. Every access checks the filesystem again.
 */
package com.jetbrains.rider.test.framework.testData

import com.jetbrains.rider.test.framework.combine
import com.jetbrains.rider.test.framework.processor.TestProcessor
import com.jetbrains.rider.test.framework.processor.model.TestMethod
import java.io.File

class InheritanceBasedTestDataStorage(testProcessor: TestProcessor<out TestMethod>) : DefaultTestDataStorage(testProcessor) {

    /**
     * Because take(parentClassMaxDepth + 1) counts the test class itself, the search covers the
     * test class plus at most three superclasses.
     */
    private val parentClassMaxDepth = 3

    override val testCaseDataDirectory: File
        get() = calculateTestClassDataDir()

    /**
     * The marker is searched from the class that is passed in, not from testClass, so a parent
     * class's path is made relative to its own marker package. That path is still joined under
     * testClass's data root.
     */
    private fun getTestClassDirectoryPathFromPassedClass(clazz: Class<*>): String {
        return clazz
                .canonicalName
                .replace(IRiderTestDataMarker.findRiderTestDataMarker(clazz).javaClass.packageName, "")
                .replace(".", File.separator)
    }

    private fun calculateTestClassDataDir(): File {
        super.testCaseDataDirectory.let {
            if (it.exists()) {
                return it
            }
        }
        // The search walks upward from the test class and stops before Object. For each class it
        // checks the class directory first and then each directly declared interface, and the
        // first directory that exists is returned.
        generateSequence(testClass) { it.superclass }
                .takeWhile { it != Object::class.java }
                .take(parentClassMaxDepth + 1)
                .forEach {

                    val parentClassTestCaseDir = getTestClassDirectoryPathFromPassedClass(it)
                    val parentTestCaseDir = testDataDirectory.combine(parentClassTestCaseDir)
                            .combine(testProcessor.testMethod.name)
                    if (parentTestCaseDir.exists()) return parentTestCaseDir

                    it.interfaces
                            .forEach {
                                val interfaceTestCaseDirectory = getTestClassDirectoryPathFromPassedClass(it)
                                (testDataDirectory.combine(interfaceTestCaseDirectory)
                                        .combine(testProcessor.testMethod.name)).let {
                                    if (it.exists()) return it
                                }
                            }
                }
        // If no candidate exists, the default path is returned even though it is missing on disk.
        return super.testCaseDataDirectory
    }
}
