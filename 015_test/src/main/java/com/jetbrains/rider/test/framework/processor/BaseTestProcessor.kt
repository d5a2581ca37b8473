/*
 * Turns reflected test classes and methods into TestClass and method model objects, and remembers
 * which class and method are current. processTestMethod first makes sure the method's class is the
 * processed one, then points the test log directory at the method. It returns a cached model for a
 * test name seen before, or asks the subclass's createTestMethod for a new one. Each call then
 * advances that model's invocation count, so repeated runs get distinct log directories. Mute and
 * environment registrations go to the same TestExecutionPlanProcessor that builds the class
 * execution plan.
 */
package com.jetbrains.rider.test.framework.processor

import com.jetbrains.rider.test.TestDirectoriesEx
import com.jetbrains.rider.test.annotations.KnownTestAnnotations
import com.jetbrains.rider.test.annotations.Mute
import com.jetbrains.rider.test.annotations.TestEnvironment
import com.jetbrains.rider.test.framework.TestExecutionPlanProcessor
import com.jetbrains.rider.test.framework.TestServiceLoader
import com.jetbrains.rider.test.framework.processor.model.TestClass
import com.jetbrains.rider.test.framework.processor.model.TestMethod
import com.jetbrains.rider.test.logging.TestLoggerHelper
import com.jetbrains.rider.test.settings.TestSettingsInstance
import java.io.File
import java.lang.reflect.Method
import kotlin.reflect.KFunction

public abstract class BaseTestProcessor<T : TestMethod> : TestProcessor<T> {
    /**
     * Keyed by the extractTestName result. A name seen again returns the same object, so its
     * invocation count keeps growing across calls.
     */
    private val myProcessedTests = HashMap<String, T>()
    /**
     * Set only by processTestClass. The testClass getter throws while this is null, so callers
     * check hasTestClass first.
     */
    private var myTestClass: TestClass? = null
    /**
     * Set by processTestMethod and cleared by resetTestMethod. The testMethod getter throws while
     * it is null.
     */
    private var myTestMethod: T? = null

    protected val testExecutionPlanProcessor: TestExecutionPlanProcessor = TestExecutionPlanProcessor()

    override val testClass: TestClass
        get() = myTestClass!!
    override val hasTestClass: Boolean
        get() = myTestClass != null

    override fun processTestClass(realClass: Class<*>): TestClass {
        TestServiceLoader.setClassLoader(realClass)

        val clazzCanonicalName = realClass.canonicalName
        // For a nested class pkg.Outer.Inner this gives "Outer.Inner". Local and anonymous classes
        // have no canonical name and get "".
        val clazzName = clazzCanonicalName?.removePrefix(realClass.packageName + ".") ?: ""

        val testLogDirectory = TestLoggerHelper.getClassLogDirectory(realClass)
        // The class directory stays the active log directory until a method is processed or the
        // method is reset.
        TestDirectoriesEx.setTestLogDir(testLogDirectory)

        // Only the first annotation is used.
        val testSettings = TestSettingsInstance.getFromAnnotation(KnownTestAnnotations.testSettings(realClass).firstOrNull())
        val solution = KnownTestAnnotations.solutions(realClass).firstOrNull()

        val executionPlan = testExecutionPlanProcessor.processClass(realClass)

        myTestClass = TestClass(clazzName, realClass, testSettings, solution, executionPlan, testLogDirectory)

        return testClass
    }

    override val testMethod: T
        get() = myTestMethod!!
    override val hasTestMethod: Boolean
        get() = myTestMethod != null

    override fun processTestMethod(method: Method, clazz: Class<Any>, parameters: Array<Any>): T {
        // Reprocessing on a class change keeps testClass consistent with the method being built.
        if (!hasTestClass || testClass.realClass != clazz) {
            processTestClass(clazz)
        }

        val methodName = method.name
        val testName = extractTestName(methodName, parameters)

        val testLogDirectory = TestLoggerHelper.getMethodLogDirectory(clazz, method, parameters)
        TestDirectoriesEx.setTestLogDir(testLogDirectory)

        var testMethod = myProcessedTests[testName]
        if (testMethod == null) {
            testMethod = createTestMethod(testName, method, clazz, parameters, testLogDirectory)
            myProcessedTests[testName] = testMethod
        }

        myTestMethod = testMethod
        // Runs on cached and new models alike, so every call counts as one invocation.
        postSetUpTestMethod(testMethod, testLogDirectory)
        return testMethod
    }

    protected abstract fun createTestMethod(name: String, method: Method, clazz: Class<Any>, parameters: Array<Any>, logDirectory: File): T

    override fun resetTestMethod() {
        // Only the current method is cleared. The cache and the current class survive, so a later
        // run of the same test reuses its model.
        TestDirectoriesEx.setTestLogDir(null)
        myTestMethod = null
    }

    /**
     * Looks up without creating or counting. It returns null for a test name that was never
     * processed.
     */
    override fun getTestMethod(method: Method, parameters: Array<Any>): T? {
        val methodName = method.name
        val testName = extractTestName(methodName, parameters)
        return myProcessedTests[testName]
    }

    override fun addMute(mute: Mute, testMethod: KFunction<*>) {
        testExecutionPlanProcessor.addMute(mute, testMethod)
    }

    override fun setTestEnvironment(testEnvironment: TestEnvironment, testMethod: KFunction<*>) {
        testExecutionPlanProcessor.setTestEnvironment(testEnvironment, testMethod)
    }

    private fun postSetUpTestMethod(testMethod: TestMethod, testLogDirectory: File) {
        testMethod.logDirectory = updateTestLogDirectory(testLogDirectory, testMethod.currentInvocation)
        testMethod.currentInvocation += 1
    }

    /**
     * Invocation 0 keeps the directory. Invocation 2 of ".../testFoo" gives ".../testFoo-2".
     * nameWithoutExtension drops text after the last dot, so "a.b" at invocation 1 becomes "a-1".
     */
    private fun updateTestLogDirectory(testLogDirectory: File, invocation: Int) = when (invocation) {
        0 -> testLogDirectory
        else -> {
            val parentFile = testLogDirectory.parentFile
            parentFile.resolve(testLogDirectory.nameWithoutExtension + "-" + invocation)
        }
    }

    /**
     * For testFoo with parameters ["x", 5] this gives "testFoo_" plus the file-safe form of "x".
     * Parameter sets that differ only after the first element map to one name and share one cached
     * model.
     */
    protected open fun extractTestName(methodName: String, parameters: Array<Any>): String =
        methodName + if (parameters.any()) "_" + TestLoggerHelper.makeValidFileName(parameters[0].toString()) else ""

    protected fun getTestSettingsForMethod(method: Method, clazz: Class<Any>): TestSettingsInstance =
        // Only the first annotation is used.
        TestSettingsInstance.getFromAnnotation(KnownTestAnnotations.testSettings(clazz, method).firstOrNull())
}
