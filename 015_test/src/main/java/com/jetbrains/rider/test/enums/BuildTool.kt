/*
 * Plain enum listing build tool choices, including NONE and AUTODETECT.
 */
package com.jetbrains.rider.test.enums

enum class BuildTool {
  SDK, FULL, XAMARIN, CPP, UNREAL, NONE, AUTODETECT
}
