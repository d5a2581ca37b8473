package com.intellij.ide.confirm;

import com.intellij.ide.actions.ActionContext2;
import com.intellij.ide.codewithme.proxy.ClientSession;

/** The remote actions of a session for a product, named by a resolver (called through the hidden member access). */
public final class RemoteActionService {
    private final ClientSession session;
    private final ActionNameResolver resolver;
    private final ActionContext2 product;

    public RemoteActionService(short keyHigh, ClientSession session, short keyMiddle, ActionNameResolver resolver,
                               ActionContext2 product, int keyLow) {
        this.session = session;
        this.resolver = resolver;
        this.product = product;
    }
}
