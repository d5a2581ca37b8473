// Stand-in for the IDE platform's test threading helper (host code, not fetched): the stand-in host has no
// write-intent lock, so the action just runs.
package com.intellij.openapi.application.impl

object TestOnlyThreading {
  @JvmStatic
  fun <T> releaseTheAcquiredWriteIntentLockThenExecuteActionAndTakeWriteIntentLockBack(action: () -> T): T = action()
}
