// Stand-in for the IDE platform's process output type checks (host code, not fetched).
package com.intellij.execution.process

import com.intellij.openapi.util.Key

object ProcessOutputType {
  @JvmStatic
  fun isStdout(key: Key<*>): Boolean = key == ProcessOutputTypes.STDOUT

  @JvmStatic
  fun isStderr(key: Key<*>): Boolean = key == ProcessOutputTypes.STDERR
}
