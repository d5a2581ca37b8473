package com.jetbrains.rider.test.base.psi.parsing

import com.intellij.lang.ParserDefinition
import com.intellij.testFramework.ParsingTestCase
import com.jetbrains.rider.test.framework.TestProcessorRule
import com.jetbrains.rider.test.framework.UsefulTestCaseStorage
import kotlin.jvm.JvmField
import org.junit.Rule
import org.junit.runner.RunWith
import org.junit.runners.JUnit4

// ParsingTestCase that uses the test method name as the data file name and reads test data from the
// test class data directory.
//
// To use: derive from RiderFrontendParserTest, passing in data path, file extension and parser
// definitions, then call doTest() from a test method named after the data file.
@RunWith(JUnit4::class)
abstract class RiderFrontendParserTest(dataPath : String, fileExt : String, vararg definitions : ParserDefinition)
    : ParsingTestCase(dataPath, fileExt, false, *definitions) {
    @JvmField
    @Rule
    val testProcessorRule = TestProcessorRule()

    override fun getTestName(lowercaseFirstLetter: Boolean): String {
        // This always passes true, ignoring the argument, so the first letter of the data file
        // name is always lowercase.
        val testName = super.getTestName(true)
        // Strip surrounding whitespace from the test name (e.g. from backtick-quoted Kotlin method names)
        return testName.trim()
    }

    override fun getTestDataPath(): String = UsefulTestCaseStorage(this).testClassDataDirectory.absolutePath
    /**
     * The PSI event check on reparse is turned off for these tests.
     */
    override fun isCheckNoPsiEventsOnReparse(): Boolean = false

    fun doTest() {
        // Passing true compares the parse tree against the expected-result file.
        doTest(true)
    }
}
