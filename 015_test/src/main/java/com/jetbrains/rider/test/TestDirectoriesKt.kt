/*
 * Gives a test processor a log directory taken from its test method, else its test class, and
 * throws if it has neither.
 */
@file:JvmName("TestDirectoriesKt")

package com.jetbrains.rider.test

import com.jetbrains.rider.test.framework.processor.TestProcessor
import java.io.File

public val TestProcessor<*>.logDirectory: File
  get() {
    return when {
      hasTestMethod -> testMethod.logDirectory
      hasTestClass -> testClass.logDirectory
      else -> error("logDirectory is not initialized")
    }
  }
