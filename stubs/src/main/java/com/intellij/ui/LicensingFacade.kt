// Stand-in for the IDE platform's licensing facade (host code, not fetched; there is no licence server here):
// it holds no confirmation stamp for any product, so every licence check refuses.
package com.intellij.ui

class LicensingFacade private constructor() {
  fun getConfirmationStamp(productCode: String): String? = null

  companion object {
    private val instance = LicensingFacade()

    @JvmStatic
    fun getInstance(): LicensingFacade? = instance
  }
}
