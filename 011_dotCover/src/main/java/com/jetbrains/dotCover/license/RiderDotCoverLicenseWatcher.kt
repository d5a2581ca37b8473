/*
 * Reacts to a solution's dotCover model by checking the license when the backend fires
 * checkLicense, and by polling it while any workspace holds a snapshot. Both paths ask
 * RiderDotCoverLicenseManager and call RiderDotCoverFeatureDisabler unless the license is exactly
 * valid; only the signalled path also shows a message box.
 */
package com.jetbrains.dotCover.license

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchNonUrgentBackground
import com.jetbrains.dotCover.RiderDotCoverService
import com.jetbrains.dotCover.ui.components.RiderDotCoverLicenseMessageBox
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rider.model.DotCoverModel
import kotlinx.coroutines.delay

class RiderDotCoverLicenseWatcher : SolutionExtListener<DotCoverModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: DotCoverModel) {
        // Without the service no subscriptions are made, so neither check ever runs.
        if (!RiderDotCoverService.isAvailable()) return

        model.licenseHost.checkLicense.advise(lifetime) { disableFeaturesIfNeed(session.project) }

        // Each non-null snapshot gets its own lifetime, ending when the snapshot changes or its
        // workspace goes away, which stops that snapshot's watchdog.
        model.workspaces.view(lifetime) { workspaceLifetime, _, dotCoverWorkspace ->
            dotCoverWorkspace.snapshot.viewNotNull(workspaceLifetime) { snapshotLifetime, _ ->
                startSnapshotWatchdog(snapshotLifetime, session.project)
            }
        }
    }

    private fun disableFeaturesIfNeed(project: Project) {
        ApplicationManager.getApplication().invokeLater {
            val licensed = RiderDotCoverLicenseManager.getInstance().isLicenseValid
            // Only an exact true skips the work; false and null both disable features, and the box
            // is told whether the value was null.
            if (licensed == true) return@invokeLater
            RiderDotCoverFeatureDisabler.disableFeatures(project)
            RiderDotCoverLicenseMessageBox.show(licensed == null)
        }
    }

    // Re-checks the license once a minute while the snapshot is alive.
    private fun startSnapshotWatchdog(lifetime: Lifetime, project: Project) {
        lifetime.launchNonUrgentBackground {
            while (lifetime.isAlive) {
                if (RiderDotCoverLicenseManager.getInstance().isLicenseValid != true) {
                    RiderDotCoverFeatureDisabler.disableFeatures(project)
                }
                delay(60_000L)
            }
        }
    }
}
