/*
 * Holds const string names of test groups, usable in annotation arguments.
 */
package com.jetbrains.rider.test.enums

object RiderTestGroups {
  const val WINDOWS_SMOKE = "Smoke/RiderTestsGeneralWindowsAmd64"

  const val UNSTABLE_DAILY = "Unstable/Daily"
}
