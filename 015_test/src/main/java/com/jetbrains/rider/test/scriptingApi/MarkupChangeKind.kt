/*
 * Lists three kinds of markup change: added, removed or changed.
 */
package com.jetbrains.rider.test.scriptingApi

enum class MarkupChangeKind {
    Added,
    Removed,
    Changed,
}
