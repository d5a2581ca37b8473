package com.intellij.ide.remote;

/** A pending consent request (waited on through the hidden member access). */
public interface ConsentService {
    ConsentResult awaitResult();

    ConsentResult awaitResult(long timeout, java.util.concurrent.TimeUnit unit);
}
