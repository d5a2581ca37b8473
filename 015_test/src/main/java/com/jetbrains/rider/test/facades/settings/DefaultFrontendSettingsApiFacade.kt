/*
 * Supplies empty frontend settings: no registry entries, and a new advanced settings list built on
 * each read.
 */
package com.jetbrains.rider.test.facades.settings

import com.jetbrains.rider.test.framework.advancedSettings.AdvancedSettingsList

class DefaultFrontendSettingsApiFacade : FrontendSettingsApiFacade {
    override val registrySettings: Map<String, String>
        get() = emptyMap()

    override val advancedSettings: AdvancedSettingsList
        get() = AdvancedSettingsList()
}
