/*
 * Holds two module names: a resolved module and its owner module.
 */
package com.jetbrains.rider.test.scriptingApi

data class DeleteProjectConflict(val resolvedModule: String, val ownerModule: String)
