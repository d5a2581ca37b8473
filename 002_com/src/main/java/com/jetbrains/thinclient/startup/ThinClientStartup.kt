package com.jetbrains.thinclient.startup

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

class ThinClientStartup : ProjectActivity {
    /**
     * The platform calls this in a coroutine after the project opens.
     */
    override suspend fun execute(project: Project) {
        // Hand the opened project to the stats collector
        Woolen.STATS_COLLECTOR.get().start(project)
    }
}
