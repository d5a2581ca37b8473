/*
 * Declares the registry entries, as key-value strings, and the advanced settings that a frontend
 * settings facade supplies.
 */
package com.jetbrains.rider.test.facades.settings

import com.jetbrains.rider.test.framework.advancedSettings.AdvancedSettingsList

interface FrontendSettingsApiFacade {
    val registrySettings: Map<String, String>

    val advancedSettings: AdvancedSettingsList
}
