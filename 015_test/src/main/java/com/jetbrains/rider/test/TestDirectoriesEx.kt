/*
 * Holds an optional per-test log folder override, falling back to the shared log directory when
 * unset.
 */
package com.jetbrains.rider.test

import java.io.File

object TestDirectoriesEx {
  private var testLogDir: File? = null
  val currentLogDirectory get() = testLogDir ?: TestDirectories.logDirectory

  fun setTestLogDir(logDir: File?) { testLogDir = logDir }
}
