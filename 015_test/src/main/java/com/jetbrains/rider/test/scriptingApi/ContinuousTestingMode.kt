/*
 * Lists three continuous testing modes, each with a display name, a stored value string and a
 * numeric id.
 */
package com.jetbrains.rider.test.scriptingApi

enum class ContinuousTestingMode(val modeName: String, val value: String, val id: Int) {
  RunAllTests("Run All Tests", "RunAllTests", 1),
  RunNewAndOutdatedTests("Run New and Outdated Tests", "RunNewAndOutdated", 2),
  CoverNewAndOutdatedTests("Cover New and Outdated Tests", "CoverNewAndOutdated", 3);
}
