package com.jetbrains.thinclient.startup

import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector
import java.util.concurrent.atomic.AtomicReference

/** What the frontend's startup reaches by name: its stats collector ([STATS_COLLECTOR]). */
internal object Woolen {
  val STATS_COLLECTOR: AtomicReference<FrontendStatsCollector> = AtomicReference(FrontendStatsCollector())
}

/** The frontend's usage statistics: an opened project handed to it ([start]) is logged as one event. */
internal class FrontendStatsCollector {
  fun start(project: Project) {
    CodeWithMeLifecycleUsagesCollector.events += CodeWithMeLifecycleUsagesCollector.Event("frontend.project.started", listOf(project.name))
  }
}
