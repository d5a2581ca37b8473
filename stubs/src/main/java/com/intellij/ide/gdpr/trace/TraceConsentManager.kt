// Stand-in for the IDE platform's trace data consent (host code, not fetched): whether the product may ask for it
// is the host's setting, the system property idea.trace.consent.collectable.
package com.intellij.ide.gdpr.trace

class TraceConsentManager private constructor() {
  fun canCollectTraceConsent(): Boolean = java.lang.Boolean.getBoolean("idea.trace.consent.collectable")

  companion object {
    private val instance = TraceConsentManager()
    @JvmStatic fun getInstance(): TraceConsentManager = instance
  }
}
