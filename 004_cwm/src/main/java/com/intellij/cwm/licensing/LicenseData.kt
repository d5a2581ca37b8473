package com.intellij.cwm.licensing

/** The products whose licence allows hosting shared sessions (system property cwm.license.product.codes). */
object LicenseData {
  fun getProductCodes(): List<String> =
    System.getProperty("cwm.license.product.codes").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
}
