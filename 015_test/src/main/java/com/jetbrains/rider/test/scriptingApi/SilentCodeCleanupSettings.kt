/*
 * Holds the name of the built-in full code cleanup profile as a constant.
 */
package com.jetbrains.rider.test.scriptingApi

object SilentCodeCleanupSettings {
    const val DEFAULT_FULL_CLEANUP_NAME = "Built-in: Full Cleanup"
}
