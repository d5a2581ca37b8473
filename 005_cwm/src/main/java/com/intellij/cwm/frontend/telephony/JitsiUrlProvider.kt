package com.intellij.cwm.frontend.telephony

/** Gives the URL of the session's call, null for none. */
interface JitsiUrlProvider {
  fun getJitsiUrl(): String?
}
