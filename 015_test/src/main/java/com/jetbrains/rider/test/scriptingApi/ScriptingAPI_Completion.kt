/*
 * Test helpers that change global completion settings. One runs a block with autopopup selection
 * by typed characters turned off and Enter always completing, then puts both previous values back.
 * The other copies four full-line completion fields into the shared settings state.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.codeInsight.CodeInsightSettings
import com.jetbrains.rider.completion.RiderCodeCompletionExtraSettings
import org.jetbrains.completion.full.line.settings.FullLineSettings
import org.jetbrains.completion.full.line.settings.GeneralState

fun doNotSelectAutoPopupByCharsButAlwaysOnEnter(block: () -> Unit) {
    val oldValueChars = CodeInsightSettings.getInstance().isSelectAutopopupSuggestionsByChars
    val oldValueEnter = RiderCodeCompletionExtraSettings.getInstance().alwaysCompleteWithEnter
    try {
        CodeInsightSettings.getInstance().isSelectAutopopupSuggestionsByChars = false
        RiderCodeCompletionExtraSettings.getInstance().alwaysCompleteWithEnter = true
        block()
    } finally {
        // The finally block puts the saved values back even when block throws, so later tests
        // start from the original global settings.
        CodeInsightSettings.getInstance().isSelectAutopopupSuggestionsByChars = oldValueChars
        RiderCodeCompletionExtraSettings.getInstance().alwaysCompleteWithEnter = oldValueEnter
    }
}

/**
 * Writes into the live settings state in place and keeps no copy of the old values, so nothing
 * here undoes the change.
 */
fun setFullLineCompletionSettings(settings: GeneralState) {
    FullLineSettings.getInstance().settingsState.enableInIntegrationTest = settings.enableInIntegrationTest
    FullLineSettings.getInstance().settingsState.enable = settings.enable
    FullLineSettings.getInstance().settingsState.abortComputationAfterMs = settings.abortComputationAfterMs
    FullLineSettings.getInstance().settingsState.silentComputationAfterMs = settings.silentComputationAfterMs
}
