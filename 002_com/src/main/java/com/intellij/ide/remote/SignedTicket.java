package com.intellij.ide.remote;

import com.intellij.jba.data.ActionResult;
import java.util.Date;

/** A licence read from a signed line of the licence store, with its id and dates. */
final class SignedTicket extends ActionResult {
    private final String line;
    private final String id;
    private final Date issued;
    private final Date expires;

    SignedTicket(String line, long key, String id, Date issued, Date expires) {
        this.line = line;
        this.id = id;
        this.issued = issued;
        this.expires = expires;
    }
}
