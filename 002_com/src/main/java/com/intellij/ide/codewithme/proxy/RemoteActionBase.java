package com.intellij.ide.codewithme.proxy;

import com.intellij.ide.remote.ConsentService;

/** Dispatches a session's actions to the consent service that answered it (its members are reached through the hidden member access). */
final class RemoteActionBase extends ProxyBase {
    private final ClientSession session;
    private final ConsentService recipient;

    RemoteActionBase(ClientSession session, ConsentService recipient) {
        this.session = session;
        this.recipient = recipient;
    }

    /** Pending again (the proxy is restarted). */
    void reset(long key) {
        setSatisfied(false);
    }

    void cancel(long key) {
        setSatisfied(true);
    }
}
