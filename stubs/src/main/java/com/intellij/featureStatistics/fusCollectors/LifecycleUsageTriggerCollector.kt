// Stand-in for the IDE platform's lifecycle usage statistics (host code, not fetched): counts IDE starts.
package com.intellij.featureStatistics.fusCollectors

import java.util.concurrent.atomic.AtomicInteger

object LifecycleUsageTriggerCollector {
  val ideStarts = AtomicInteger()

  @JvmStatic
  fun onIdeStart() { ideStarts.incrementAndGet() }
}
