/*
 * Enumerates three shadow copy modes, each carrying its display name as a string.
 */
package com.jetbrains.rider.test.scriptingApi

enum class ShadowCopyMode(val modeName: String) {
    None("None"),
    Native("Native"),
    Advanced("Advanced"),
}
