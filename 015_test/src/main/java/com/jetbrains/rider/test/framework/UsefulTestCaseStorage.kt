/*
 * Adapts a UsefulTestCase to BaseTestDataStorage by reporting the wrapped test's class and a
 * trimmed test method name.
 */
package com.jetbrains.rider.test.framework

import com.intellij.testFramework.UsefulTestCase
import com.jetbrains.rider.test.framework.testData.BaseTestDataStorage

internal class UsefulTestCaseStorage(private val usefulTestCase: UsefulTestCase): BaseTestDataStorage() {
    /**
     * Uses the instance's runtime class, so a subclass reports itself rather than UsefulTestCase.
     */
    override val testClass: Class<*> get() = usefulTestCase::class.java
    override val testMethodName: String get() {
        @Suppress("DEPRECATION")
        val testName = UsefulTestCase.getTestName(usefulTestCase.name, true)
        return testName.trim()
    }
}
