// Stand-in for the product frontend's extra completion settings (host code, not fetched).
package com.jetbrains.rider.completion

class RiderCodeCompletionExtraSettings private constructor() {
  /** Enter accepts the selected item even when the lookup is not focused. */
  @Volatile var alwaysCompleteWithEnter: Boolean = false

  companion object {
    private val instance = RiderCodeCompletionExtraSettings()
    @JvmStatic
    fun getInstance(): RiderCodeCompletionExtraSettings = instance
  }
}
