/*
 * Highlighting display modes, each paired with its own setting string.
 */
package com.jetbrains.rider.test.scriptingApi

enum class HighlightingType(val setting: String) {
    OnlyMarkers(""),
    OnlyFullLine("OnlyFullLine"),
    MarkersAndFullLine("MarkersAndFullLine")
}
