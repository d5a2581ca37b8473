/*
 * Four log sources: frontend, backend, Unreal game, Unreal editor.
 */
package com.jetbrains.rider.test.scriptingApi

enum class ULogType { Frontend, Backend, UnrealGame, UnrealEditor}
