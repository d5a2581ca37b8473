/*
 * Installs a fake licensing state for tests: a facade in which the product code and every plugin
 * code expire after the given duration, one day by default. It is set as the global instance only
 * while an action runs.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.ui.LicensingFacade

import java.time.Duration
import java.util.Date

fun createLicensingFacade(productCode: String, pluginsCodes: List<String>, duration: Duration = Duration.ofDays(1)): LicensingFacade {
  val expirationTime = Date().time + duration.toMillis()
  val expirationDate = Date(expirationTime)
  return LicensingFacade().apply {
    this.platformProductCode = productCode
    this.expirationDate = expirationDate
    // Each code maps to an eval stamp carrying the expiry time in epoch milliseconds; duplicate
    // codes collapse into a single key.
    this.confirmationStamps = (pluginsCodes + productCode).associateWith { "eval:$expirationTime" }
    this.expirationDates = (pluginsCodes + productCode).associateWith { expirationDate }
  }
}

fun withLicensingFacade(productCode: String, pluginsCodes: List<String>, duration: Duration = Duration.ofDays(1), action: () -> Unit) {
  val facade = createLicensingFacade(productCode, pluginsCodes, duration)
  LicensingFacade.setInstance(facade)
  try {
    action()
  }
  finally {
    // Cleared in finally, so an action that throws leaves no instance behind.
    LicensingFacade.setInstance(null)
  }
}
