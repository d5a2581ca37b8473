// Stand-in for the IDE test framework's FileComparisonFailedError (host code): an assertion error
// carrying the expected and actual texts and the files they came from.
package com.intellij.platform.testFramework.core

open class FileComparisonFailedError(
  message: String?,
  val expectedStringPresentation: String,
  val actualStringPresentation: String,
  val filePath: String?,
  val actualFilePath: String?
) : AssertionError(message)
