/*
 * Three NuGet option policies: take the NuGet config, Enable or Disable.
 */
package com.jetbrains.rider.test.scriptingApi

enum class NuGetOptionConfigPolicy {
    NuGetConfig,
    Enable,
    Disable
}
