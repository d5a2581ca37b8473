/*
 * Supplies the Jitsi URL straight from the thin-client settings, and holds a companion-level
 * integer state that stateCode turns into 31 or 0.
 */
package com.intellij.cwm.jitsi

import com.intellij.cwm.frontend.telephony.JitsiUrlProvider
import com.jetbrains.thinclient.settings.ThinClientSettings

class JitsiUrlProviderImpl : JitsiUrlProvider {
  override fun getJitsiUrl(): String? {
    return ThinClientSettings.Companion.getInstance().getJitsiUrl()
  }

  companion object {
    private var state = 0

    init {
      // Zero counts as unset, so companion initialization stores 81; a later setState(0) makes it
      // unset again.
      if (getState() == 0) {
        setState(81)
      }
    }

    @JvmStatic
    fun setState(value: Int) {
      state = value
    }

    @JvmStatic
    fun getState(): Int {
      return state
    }

    // 31 while the state is unset, otherwise 0.
    @JvmStatic
    val stateCode: Int
      get() {
        val currentState = getState()
        try {
          if (currentState == 0) {
            return 31
          }
          return 0
        } catch (e: IllegalStateException) {
          // passThrough returns the same exception, so it is rethrown unchanged.
          throw passThrough(e)
        }
      }

    private fun passThrough(e: IllegalStateException): IllegalStateException {
      return e
    }
  }
}
