package com.jetbrains.rider.test.scriptingApi

/**
 * Parameters of a project rename.
 *
 * @param newName New name of the project
 * @param renameFolder If true, also rename the folder
 * @param renameRootNamespace If true, also rename the root namespace
 * @param renameTextOccurrences If true, also rename text occurrences
 */
data class RenameProjectRequest(
    val newName: String,
    val renameFolder: Boolean = true,
    val renameRootNamespace: Boolean = true,
    val renameTextOccurrences: Boolean = true
)
