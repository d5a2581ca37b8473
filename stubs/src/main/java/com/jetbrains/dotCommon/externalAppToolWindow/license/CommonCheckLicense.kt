// Stand-in for the profilers' licence service (host code, not fetched): it always answers unlicensed, and
// its licence dialog is logged (headless).
package com.jetbrains.dotCommon.externalAppToolWindow.license

import java.util.logging.Logger

object CommonCheckLicense {
  /** Never licensed. */
  fun isLicensed(productCode: String): Boolean? = false

  fun showLicenseDialog(productCode: String, message: String?, modal: Boolean) {
    Logger.getLogger(CommonCheckLicense::class.java.name).warning("licence dialog of $productCode: $message")
  }
}
