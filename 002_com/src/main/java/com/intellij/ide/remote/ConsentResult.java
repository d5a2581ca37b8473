package com.intellij.ide.remote;

import com.intellij.ide.gdpr.Consent;

/** The answer to a consent request: the consent it is about, whether it is accepted, and the host's message. */
public final class ConsentResult {
    private final Consent details;
    private final boolean accepted;
    private final String message;

    public ConsentResult(Consent details, boolean accepted, String message) {
        this.details = details;
        this.accepted = accepted;
        this.message = message;
    }

    public Consent getDetails() {
        return details;
    }

    public boolean isAccepted(long key) {
        return accepted;
    }

    public String getMessage() {
        return message;
    }
}
