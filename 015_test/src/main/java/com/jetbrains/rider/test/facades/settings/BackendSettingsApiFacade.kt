package com.jetbrains.rider.test.facades.settings

import com.intellij.openapi.project.Project

/**
 * Contract for changing backend settings from tests; implementations must wait for the backend
 * before returning.
 */
interface BackendSettingsApiFacade {
    /**
     * Changes the given Settings key to the given value.
     * Waits for the backend afterwards.
     *
     * @param key The setting to change, e.g. `'/Default/CodeEditing/CodeCompletion/HttpClientCompletionOptions/HideCommonsOnCompletion/@EntryValue'`
     * @param value The value to set.
     * @param project The project to target the change to, if applicable
     */
    fun setReSharperSetting(key: String, value: String, project: Project? = null)
}
