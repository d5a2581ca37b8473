/*
 * Drives RiderDotCoverLicenseWatcher through its model. After the extension is created, coverage
 * stays on. Once the checkLicense signal fires with no licence, the project is disabled and the
 * refused-licence message is recorded.
 */
package com.jetbrains.dotCover

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.jetbrains.dotCover.license.RiderDotCoverFeatureDisabler
import com.jetbrains.dotCover.license.RiderDotCoverLicenseWatcher
import com.jetbrains.dotCover.ui.components.RiderDotCoverLicenseMessageBox
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.DotCoverModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RiderDotCoverLicenseWatcherTest {
  @Test
  fun licenceCheckTurnsCoverageOffWhenUnlicensed() {
    val project = Project("p", null)
    val model = DotCoverModel()
    val lifetime = Lifetime.Eternal.createNested()
    RiderDotCoverLicenseWatcher().extensionCreated(lifetime, ClientProjectSession(project), model)
    assertFalse(RiderDotCoverFeatureDisabler.isDisabled(project))
    model.licenseHost.checkLicense.fire(Unit)
    // Flushes the UI event queue, so any reaction the watcher posted there has run before the
    // checks below.
    ApplicationManager.getApplication().invokeAndWait {}
    assertTrue(RiderDotCoverFeatureDisabler.isDisabled(project))
    // false, not null, means show ran with unknown = false: the licence was refused, not merely
    // not yet known.
    assertEquals(false, RiderDotCoverLicenseMessageBox.lastShown)
    lifetime.terminate()
  }
}
