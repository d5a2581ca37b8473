// Stand-in for the IDE platform's runnable that may throw (host code, not fetched).
package com.intellij.util

fun interface ThrowableRunnable<E : Throwable> {
  fun run()
}
