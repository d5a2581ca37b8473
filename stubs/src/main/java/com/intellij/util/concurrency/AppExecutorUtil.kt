// Stand-in for the IDE's shared application thread pool (host code, not fetched): one cached pool of daemon threads.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutorUtil {
  private val appExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "ApplicationImpl pooled thread").apply { isDaemon = true }
  }

  @JvmStatic fun getAppExecutorService(): ExecutorService = appExecutor

  private val scheduledExecutor = java.util.concurrent.Executors.newSingleThreadScheduledExecutor { runnable ->
    Thread(runnable, "ApplicationImpl scheduled thread").apply { isDaemon = true }
  }

  @JvmStatic fun getAppScheduledExecutorService(): java.util.concurrent.ScheduledExecutorService = scheduledExecutor
}
