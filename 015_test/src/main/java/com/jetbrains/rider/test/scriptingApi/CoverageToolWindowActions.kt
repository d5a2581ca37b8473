/*
 * Names two actions offered on the coverage tool window.
 */
package com.jetbrains.rider.test.scriptingApi

enum class CoverageToolWindowActions {
  DropSnapshot,
  NavigateFromEditor,
}
