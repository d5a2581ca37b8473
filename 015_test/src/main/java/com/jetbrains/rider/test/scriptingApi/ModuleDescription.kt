/*
 * Describes a module by type, loading phase and optional path, defaulting to Runtime, the Default
 * phase and a null path.
 */
package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rd.ide.model.ModuleLoadingPhase
import com.jetbrains.rd.ide.model.ModuleType

data class ModuleDescription(
    val moduleType: ModuleType = ModuleType.Runtime,
    val loadingPhase: ModuleLoadingPhase = ModuleLoadingPhase.Default,
    val relativePath: String? = null
)
