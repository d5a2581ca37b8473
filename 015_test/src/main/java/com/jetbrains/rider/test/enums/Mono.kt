/*
 * Plain enum of Mono requirement choices, from NONE to AUTODETECT.
 */
package com.jetbrains.rider.test.enums

enum class Mono {
  NONE, UNIX_ONLY, ALL_PLATFORMS, AUTODETECT
}
