/*
 * Groups what is known about one test class; only logDirectory is mutable, so it can be reassigned
 * after construction.
 */
package com.jetbrains.rider.test.framework.processor.model

import com.jetbrains.rider.test.annotations.Solution
import com.jetbrains.rider.test.settings.TestSettingsInstance
import java.io.File

class TestClass(
    val name: String,
    val realClass: Class<*>,
    val settings: TestSettingsInstance,
    val solution: Solution?,
    val executionPlan: TestExecutionPlan,
    var logDirectory: File
)
