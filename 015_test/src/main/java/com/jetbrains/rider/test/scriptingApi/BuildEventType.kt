package com.jetbrains.rider.test.scriptingApi

/**
 * Pairs each build event with its section display name.
 */
enum class BuildEventType(val sectionName: String) {
  PreBuild("Before build"),
  PostBuild("After build")
}
