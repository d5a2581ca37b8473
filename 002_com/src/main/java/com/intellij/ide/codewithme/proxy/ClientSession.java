package com.intellij.ide.codewithme.proxy;

import com.intellij.ide.confirm.ConsentState;
import com.jetbrains.hashing.data.DataBuffer;
import java.util.concurrent.CompletableFuture;

/**
 * A shared (code-with-me) session as the licence client's handlers and consent dialogs see it: its request, remote
 * state, notifications, result card and frame, handlers and listeners (the keys are the callers' own).
 */
public interface ClientSession {
    CompletableFuture requestFuture(long key);

    void updateRemoteState(short keyHigh, short keyMid, DataBuffer buffer, int keyLow);

    void notifyAsync(boolean enabled, String message, long key);

    void notifyListeners(long key);

    CardKind getResult(long key);

    ConsentState getFrame(long key);

    void addHandler(SessionHandler handler, long key);

    void removeHandler(long key, SessionHandler handler);

    void addListener(short keyHigh, short keyMid, SessionListener listener, int keyLow);

    void removeListener(SessionListener listener, long key);
}
