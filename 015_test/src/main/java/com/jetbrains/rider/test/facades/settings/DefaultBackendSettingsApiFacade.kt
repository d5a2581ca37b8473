/*
 * Sends a backend setting, given as a key and value, through the setting maintenance controller of
 * a protocol host, then waits on that backend before returning.
 */
package com.jetbrains.rider.test.facades.settings

import com.intellij.openapi.project.Project
import com.intellij.util.getApplication
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.settings.RiderSettingMaintenanceController
import com.jetbrains.rider.test.framework.waitBackend
import com.jetbrains.rider.test.protocol.testProtocolHost

open class DefaultBackendSettingsApiFacade : BackendSettingsApiFacade {
    override fun setReSharperSetting(key: String, value: String, project: Project?){
        // Falls back to the application-wide test host when there is no project host
        val host = (if (project != null) getProtocolHost(project) else null)
            ?: getApplication().testProtocolHost
        val settingController = RiderSettingMaintenanceController.getInstance(host)
        settingController.setSetting(key, value)
        // Waits on the same host the setting was sent to, so the call returns only after that
        // backend has been awaited.
        waitBackend(host)
    }
}
