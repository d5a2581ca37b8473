// Stand-in for the IDE platform's consent options (host code, not fetched): the consents the host knows, filtered
// by a condition; the flag tells whether any of them still wants confirming (not accepted).
package com.intellij.ide.gdpr

import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Predicate

class ConsentOptions {
  val consents = CopyOnWriteArrayList<Consent>()

  fun getConsents(condition: Predicate<Consent>): Pair<List<Consent>, Boolean> {
    val matching = consents.filter { condition.test(it) }
    return matching to matching.any { !it.isAccepted }
  }

  companion object {
    const val EAP_FEEDBACK_CONSENT_ID: String = "eap"
    private val instance = ConsentOptions()

    @JvmStatic fun getInstance(): ConsentOptions = instance

    /** The early-access feedback consent. */
    @JvmStatic fun condEAPFeedbackConsent(): Predicate<Consent> = Predicate { it.id == EAP_FEEDBACK_CONSENT_ID }
  }
}
