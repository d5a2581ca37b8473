package com.jetbrains.thinclient.session.decline

import com.intellij.platform.split.connection.ConnectionDeclineReason
import com.jetbrains.thinclient.PlatformFrontendSplitBundle

/** The text shown to a guest for a decline reason. */
class DeclineReasonMessage(private val reason: ConnectionDeclineReason) {
  fun text(): String = when (reason) {
    is ConnectionDeclineReason.Other -> reason.text
    else -> PlatformFrontendSplitBundle.message(reason.key)
  }
}
