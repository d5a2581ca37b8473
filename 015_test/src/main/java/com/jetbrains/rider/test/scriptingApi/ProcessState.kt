/*
 * Three states a process may be in: paused, exited or hanging.
 */
package com.jetbrains.rider.test.scriptingApi

enum class ProcessState {PAUSED, EXITED, HANGING}
