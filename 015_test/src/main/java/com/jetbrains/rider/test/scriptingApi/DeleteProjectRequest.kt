/*
 * Options for deleting a project: usage search on, disk deletion off, by default.
 */
package com.jetbrains.rider.test.scriptingApi

data class DeleteProjectRequest(
    val searchUsages: Boolean = true,
    val deleteFromDisk: Boolean = false
)
