package com.jetbrains.codeWithMe.license

/** A licence key from a confirmation stamp. */
class LicenseKey(private val key: String) {
  /** Keys are checked by the licence server, which is not here: every key is rejected. */
  fun isRejected(productCode: String): Boolean = true
}
