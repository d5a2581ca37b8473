/*
 * Applies test overrides to IntelliJ AdvancedSettings and later restores them. setAdvancedSettings
 * reads each key's current value before writing the new one and keeps those originals as a
 * snapshot. resetAdvancedSettings writes the snapshot back and clears it. Calls are meant to
 * alternate: a second set without a reset replaces the snapshot with the values from the first
 * set, so reset would not return to the earlier ones.
 */
package com.jetbrains.rider.test.framework.advancedSettings

import com.intellij.openapi.options.advanced.AdvancedSettings

class RiderTestAdvancedSettingsManager : TestAdvancedSettingsManager {

    /**
     * The original values of the keys changed by the last setAdvancedSettings; empty when nothing
     * is pending.
     */
    private var preModifiedAdvancedSettings = AdvancedSettingsList()

    override fun setAdvancedSettings(advancedSettings: AdvancedSettingsList) {
        val intSettings = mutableMapOf<String, Int>()
        for ((key, value) in advancedSettings.intSettings) {
            intSettings[key] = AdvancedSettings.getInt(key)
            AdvancedSettings.setInt(key, value)
        }

        val stringSettings = mutableMapOf<String, String>()
        for ((key, value) in advancedSettings.stringSettings) {
            stringSettings[key] = AdvancedSettings.getString(key)
            AdvancedSettings.setString(key, value)
        }

        val boolSettings = mutableMapOf<String, Boolean>()
        for ((key, value) in advancedSettings.boolSettings) {
            boolSettings[key] = AdvancedSettings.getBoolean(key)
            AdvancedSettings.setBoolean(key, value)
        }

        val enumSettings = mutableMapOf<String, Pair<Enum<*>, Class<out Enum<*>>>>()
        for ((key, value) in advancedSettings.enumSettings) {
            // Reading an enum setting needs its class, so the class is stored with the old value
            // for the snapshot.
            enumSettings[key] = AdvancedSettings.getEnum(key, value.second) to value.second
            AdvancedSettings.setEnum(key, value.first)
        }
        preModifiedAdvancedSettings = AdvancedSettingsList(intSettings, boolSettings, stringSettings, enumSettings)
    }

    override fun resetAdvancedSettings() {
        for ((key, value) in preModifiedAdvancedSettings.intSettings) {
            AdvancedSettings.setInt(key, value)
        }
        for ((key, value) in preModifiedAdvancedSettings.stringSettings) {
            AdvancedSettings.setString(key, value)
        }
        for ((key, value) in preModifiedAdvancedSettings.boolSettings) {
            AdvancedSettings.setBoolean(key, value)
        }
        for ((key, value) in preModifiedAdvancedSettings.enumSettings) {
            AdvancedSettings.setEnum(key, value.first)
        }
        // Cleared so a repeated reset writes nothing.
        preModifiedAdvancedSettings = AdvancedSettingsList()
    }
}
