package com.jetbrains.dotCover.ui.components

import com.intellij.openapi.diagnostic.Logger

/** Tells the user that coverage is off for want of a licence (headless: in the log). */
object RiderDotCoverLicenseMessageBox {
  private val log = Logger.getInstance(RiderDotCoverLicenseMessageBox::class.java)

  @Volatile var lastShown: Boolean? = null
    private set

  /** [unknown]: the licence state is not known yet rather than refused. */
  @JvmStatic
  fun show(unknown: Boolean) {
    lastShown = unknown
    log.warn(if (unknown) "dotCover: the licence state is not known; coverage features are off"
             else "dotCover: no valid licence; coverage features are off")
  }
}
