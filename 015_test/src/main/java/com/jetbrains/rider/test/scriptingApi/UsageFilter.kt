package com.jetbrains.rider.test.scriptingApi

/**
 * Pairs each access filter with a fixed text string.
 */
enum class UsageFilter(val text: String) {
  ReadAccess("Show Read Access"),
  WriteAccess("Show Write Access"),
}
