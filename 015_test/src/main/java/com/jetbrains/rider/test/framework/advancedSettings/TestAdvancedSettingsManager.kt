package com.jetbrains.rider.test.framework.advancedSettings

/**
 * Manages IDEA advanced settings using setAdvancedSettings and resetAdvancedSettings
 */
interface TestAdvancedSettingsManager {
    /**
     * Sets [AdvancedSettings] to given values
     */
    fun setAdvancedSettings(advancedSettings: AdvancedSettingsList)

    /**
     * Resets all modified [AdvancedSettings] values to their previous values
     */
    fun resetAdvancedSettings()
}
