package com.jetbrains.rider.test.framework.testData

import com.jetbrains.rider.test.framework.processor.TestProcessor
import com.jetbrains.rider.test.framework.processor.model.TestMethod

/// Shortens the test method name to its leading words followed by the remaining non-lowercase characters
class ShortNameTestDataStorage(testProcessor: TestProcessor<out TestMethod>) : DefaultTestDataStorage(testProcessor) {

    override val testMethodName: String
        get() = shortenName(super.testMethodName)

    /**
     * "testFooBarBaz" keeps "testFoo", then only the non-lowercase characters of "BarBaz":
     * "testFooBB". With no uppercase letter the name is unchanged.
     */
    private fun shortenName(name: String): String {
        return Regex("([a-z]*[A-Z][a-z]*).*?").matchEntire(name)?.let { match ->
            match.groupValues[1].let { firstTwoWords ->
                firstTwoWords + name.substring(firstTwoWords.length).filter { !it.isLowerCase() }
            }
        } ?: name
    }
}
