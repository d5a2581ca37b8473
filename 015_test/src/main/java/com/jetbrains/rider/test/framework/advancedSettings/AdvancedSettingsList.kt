/*
 * Holds advanced-setting values by key, grouped by type; enum entries also carry the enum class
 * needed to read them.
 */
package com.jetbrains.rider.test.framework.advancedSettings

class AdvancedSettingsList(
        val intSettings: MutableMap<String, Int> = mutableMapOf(),
        val boolSettings: MutableMap<String, Boolean> = mutableMapOf(),
        val stringSettings: MutableMap<String, String> = mutableMapOf(),
        val enumSettings: Map<String, Pair<Enum<*>, Class<out Enum<*>>>> = mutableMapOf()
)
