/*
 * Holds dump file paths and an optional coroutine dump; toString prints each path on its own line,
 * then the coroutine dump if present.
 */
package com.jetbrains.rider.test.scriptingApi

import java.io.File

data class DumpInfo(val paths: List<File>, val localCoroutineDump: String?) {
  override fun toString(): String = buildString {
    appendLine("Full dumps:")
    for (path in paths) {
      appendLine(path)
    }
    if(localCoroutineDump != null) {
      appendLine("Local Coroutine Dump:")
      append(localCoroutineDump)
    }
  }
}
