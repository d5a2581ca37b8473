/*
 * Describes one reflected test method with its settings, plan and arguments; logDirectory and
 * currentInvocation can change after construction.
 */
package com.jetbrains.rider.test.framework.processor.model

import com.jetbrains.rider.test.settings.TestSettingsInstance
import java.io.File
import java.lang.reflect.Method

open class TestMethod(
    val name: String,
    val method: Method,
    val realClass: Class<Any>,
    val settings: TestSettingsInstance,
    var logDirectory: File,
    val executionPlan: TestExecutionPlan,
    val parameters: Array<Any>) {

    /**
     * For class Foo in package p and name bar this gives p.Foo.bar.
     */
    val canonicalName get() = "${realClass.canonicalName}.$name"
    var currentInvocation: Int = 0
}
