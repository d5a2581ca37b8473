package com.jetbrains.rider.test.testng

import org.testng.ISuite
import org.testng.ITestResult

/** "pkg.Class.method", with the parameters in brackets for a parameterized run. */
fun ITestResult.getFullTestName(): String {
  val base = "${testClass.realClass.name}.${method.methodName}"
  return if (parameters.isNullOrEmpty()) base else base + parameters.joinToString(",", "(", ")")
}

/** The skip exception's message, else the failed configurations or tests that caused the skip. */
fun ITestResult.getIgnoreReason(): String =
  throwable?.message
  ?: skipCausedBy.takeIf { it.isNotEmpty() }?.let { causes -> "Skipped because of failed ${causes.joinToString { it.qualifiedName }}" }
  ?: "Skipped"

fun ISuite.getFailedTestResults(): List<ITestResult> =
  results.values.flatMap { it.testContext.failedTests.allResults }

fun ISuite.getFailedConfigurationResults(): List<ITestResult> =
  results.values.flatMap { it.testContext.failedConfigurations.allResults }
