/*
 * Fills in the backend settings for each protocol host from the test settings. Toolset settings
 * are computed first, then applied together with the test processor's log directory inside one
 * settings edit.
 */
package com.jetbrains.rider.test.facades.protocol

import com.jetbrains.rider.protocol.IProtocolHost
import com.jetbrains.rider.test.framework.processor.TestProcessor
import com.jetbrains.rider.test.logDirectory
import com.jetbrains.rider.test.scriptingApi.calculateToolsetSettingsData
import com.jetbrains.rider.test.scriptingApi.editBackendSettings
import com.jetbrains.rider.test.scriptingApi.setUpTestSettings
import com.jetbrains.rider.test.settings.TestSettingsInstance

class RiderProtocolApiFacade(val testProcessor: TestProcessor<*>) : DefaultProtocolApiFacade() {
  override fun setUpProtocolHost(host: IProtocolHost, testSettings: TestSettingsInstance) {
    // This is computed again for every host, since the hook runs per host.
    val toolsetSettingsData = calculateToolsetSettingsData(testSettings)
    editBackendSettings(host) {
      setUpTestSettings(testSettings, toolsetSettingsData, testProcessor.logDirectory)
    }
  }
}
