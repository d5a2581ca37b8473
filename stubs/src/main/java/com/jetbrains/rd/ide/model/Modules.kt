// Stand-in for the protocol model's module kinds and loading phases (host code, not fetched).
package com.jetbrains.rd.ide.model

enum class ModuleType { Runtime, Frontend, Backend }

enum class ModuleLoadingPhase { Default, Early, Late }
