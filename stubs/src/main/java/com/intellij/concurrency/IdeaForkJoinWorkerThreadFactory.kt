// Stand-in for the IDE platform's fork-join pool set-up (host code, not fetched): the common pool is the
// JVM's; the call records the request.
package com.intellij.concurrency

object IdeaForkJoinWorkerThreadFactory {
  @Volatile var setUp: Boolean = false
    private set

  @JvmStatic
  fun setupForkJoinCommonPool(headless: Boolean) {
    setUp = true
  }
}
