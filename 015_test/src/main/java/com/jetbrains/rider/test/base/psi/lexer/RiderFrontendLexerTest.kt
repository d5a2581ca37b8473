/*
 * Base for lexer tests that installs a mock ProtocolLanguageManager for each test. setUp installs
 * the mock before the base setup runs, and tearDown restores the saved instance after the base
 * teardown.
 */
package com.jetbrains.rider.test.base.psi.lexer

import com.intellij.testFramework.LexerTestCase
import com.jetbrains.rd.lang.ProtocolLanguageManager
import com.jetbrains.rider.test.framework.ProtocolLanguageManagerMock
import com.jetbrains.rider.test.framework.TestProcessorRule
import com.jetbrains.rider.test.framework.UsefulTestCaseStorage
import kotlin.jvm.JvmField
import org.junit.Rule
import org.junit.runner.RunWith
import org.junit.runners.JUnit4

@RunWith(JUnit4::class)
abstract class RiderFrontendLexerTest(val ext: String) : LexerTestCase() {
    @JvmField
    @Rule
    val testProcessorRule = TestProcessorRule()

    /**
     * This always throws, so test data must be located through getPathToTestDataFile.
     */
    override fun getDirPath(): Nothing = error("use getPathToTestDataFile")
    override fun getPathToTestDataFile(extension: String): String {
        // The extension is appended with no separator, so directory "/data/Foo" with ".cs" gives
        // "/data/Foo.cs".
        return UsefulTestCaseStorage(this).testCaseDataDirectory.absolutePath + extension
    }

    private var oldProtocolLanguageManager: ProtocolLanguageManager? = null

    fun beforeClass() {
        // The previous instance may be null; it is kept so afterClass can restore it.
        oldProtocolLanguageManager = ProtocolLanguageManager.customInstance
        ProtocolLanguageManager.customInstance = ProtocolLanguageManagerMock
    }

    fun afterClass() {
        ProtocolLanguageManager.customInstance = oldProtocolLanguageManager
    }

    override fun setUp() {
        beforeClass()
        super.setUp()
    }

    override fun tearDown() {
        super.tearDown()
        afterClass()
    }

    fun doTest() {
        doFileTest(ext)
    }
}
