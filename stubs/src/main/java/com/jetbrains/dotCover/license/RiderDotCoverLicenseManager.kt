// Stand-in for the coverage licence decision (host side, the licence service is not here):
// it always answers unlicensed; no key, no bypass.
package com.jetbrains.dotCover.license

class RiderDotCoverLicenseManager private constructor() {
  /** true = licensed, false = unlicensed, null = not known yet. The stand-in always refuses. */
  val isLicenseValid: Boolean? get() = false

  companion object {
    private val instance = RiderDotCoverLicenseManager()
    @JvmStatic fun getInstance(): RiderDotCoverLicenseManager = instance
  }
}
