/*
 * Extends the base test-method model with an optional solution annotation and a timeout; every
 * other constructor argument goes unchanged to TestMethod, with environment passed as settings and
 * status as executionPlan.
 */
package com.jetbrains.rider.test.framework.processor.model

import com.jetbrains.rider.test.annotations.Solution
import com.jetbrains.rider.test.settings.TestSettingsInstance
import java.io.File
import java.lang.reflect.Method
import java.time.Duration

class IntegrationTestMethod(
    name: String,
    method: Method,
    realClass: Class<Any>,
    environment: TestSettingsInstance,
    val solution: Solution?,
    logDirectory: File,
    status: TestExecutionPlan,
    parameters: Array<Any>,
    val timeout: Duration
) : TestMethod(
    name = name,
    method = method,
    realClass = realClass,
    settings = environment,
    logDirectory = logDirectory,
    executionPlan = status,
    parameters = parameters
)
