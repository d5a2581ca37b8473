// Stand-in for the IDE platform's locally kept consents (host code, not fetched): the trace data permission, kept.
package com.intellij.ide.gdpr.localConsents

object LocalConsentOptions {
  @Volatile var traceDataCollectionNonComPermission: Boolean = false
}
