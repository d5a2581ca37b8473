/*
 * Test helpers that change pencils settings on a project and then block until its services report
 * the change. Each helper pumps messages so pending work can run while it waits. Every helper
 * returns at once when pencils is disabled. Each one writes a setting first and then polls the
 * matching read-back value, not the value it just wrote.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.pencils.RiderPencilsManager
import com.jetbrains.rider.pencils.RiderSeverityFilters
import com.jetbrains.rider.pencils.SeverityFilter
import com.jetbrains.rider.pencils.filters.PencilsFilter
import com.jetbrains.rider.pencils.settings.PencilsSettingsStorage
import java.time.Duration

fun waitForErrorSeverityLevel(project: Project, timeout: Duration = Duration.ofSeconds(60), logger: Logger) {
    // Shortcut that waits for the errors-only severity filter.
    waitForSeverityLevel(project, RiderSeverityFilters.ERRORS, timeout, logger)
}

fun waitForSeverityLevel(
    project: Project,
    filter: SeverityFilter,
    timeout: Duration = Duration.ofSeconds(60),
    logger: Logger
) {
    if (!RiderPencilsManager.isEnabled()) return
    logger.info("waiting for severity level: ${filter.displayName}")
    val pencilsSettingsStorage = project.service<PencilsSettingsStorage>()
    pencilsSettingsStorage.changeSeverity(filter)
    // Waits until the applied filter read back from `actualSeverityFilter` equals the one
    // requested.
    pumpMessages(timeout) { pencilsSettingsStorage.actualSeverityFilter.value == filter }
    logger.info("finish for severity level: ${filter.displayName}")
}

fun waitForModelInitialization(project: Project, timeout: Duration = Duration.ofSeconds(60), logger: Logger) {
    if (!RiderPencilsManager.isEnabled()) return
    logger.info("waiting for model initialization")
    val riderPencilsManager = project.service<RiderPencilsManager>()
    // Waits until the pencils manager reports its model as initialized.
    pumpMessages(timeout) { riderPencilsManager.isInitialized.value }
    logger.info("finish for model initialization")
}

fun waitForSettingsReset(project: Project, timeout: Duration = Duration.ofSeconds(60), logger: Logger) {
    if (!RiderPencilsManager.isEnabled()) return
    logger.info("start resetting settings")
    val pencilsSettingsStorage = project.service<PencilsSettingsStorage>()
    val riderPencilsManager = project.service<RiderPencilsManager>()
    val filters: Collection<PencilsFilter> = riderPencilsManager.filters
    // Resets severity to ALL and every filter's enabled state to its default. All changes are
    // issued before any waiting starts.
    pencilsSettingsStorage.changeSeverity(RiderSeverityFilters.ALL)
    filters.forEach {
        pencilsSettingsStorage.changeState(it, it.enabledDefault)
    }
    logger.info("finish resetting settings")
    logger.info("start waiting changes")
    pumpMessages(timeout) {
        // Only the severity is compared here, not the whole filter object.
        pencilsSettingsStorage.actualSeverityFilter.value.severity == RiderSeverityFilters.ALL.severity
    }
    filters.forEach {
        // Each filter gets its own wait with the full timeout, so the total wait can reach (filter
        // count + 1) × timeout.
        pumpMessages(timeout) { pencilsSettingsStorage.configuration.filtersEnabled.get(it.id) == it.enabledDefault }
    }
    logger.info("finish waiting changes")
}
