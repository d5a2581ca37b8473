package com.intellij.ide.codewithme.proxy;

import com.intellij.ide.confirm.ConsentState;
import com.jetbrains.hashing.data.DataBuffer;
import com.jetbrains.client.hashing.HashedItem;
import java.util.List;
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

    /** The consent panel's {@code addListener(listener, key)}: this one with the key split in three. */
    default void addListener(SessionListener listener, long key) {
        addListener((short) (key >>> 48), (short) (key << 16 >>> 48), listener, (int) key);
    }

    /** The session items for the consent dialog: the session has none (the member is not on it), so it fails. */
    default CompletableFuture<List<HashedItem>> getIconsForCWMDialog(long key) {
        return CompletableFuture.failedFuture(new UnsupportedOperationException("getIconsForCWMDialog"));
    }

    /** Not on the session: fails plainly. */
    default void restartTunnel(boolean force, Runnable onDone, long key) {
        throw new UnsupportedOperationException("restartTunnel");
    }

    /** Not on the session: fails plainly. */
    default void selectItem(short keyHigh, short keyMiddle, HashedItem item, int keyLow) {
        throw new UnsupportedOperationException("selectItem");
    }
}
