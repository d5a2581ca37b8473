package com.intellij.ide.codewithme.proxy;

import com.intellij.ide.remote.ProxyRegistry;

/** The UI side of a session notification: the session, the registry it came through, whether it is on, its type. */
final class ComponentPeer {
    private final ClientSession session;
    private final ProxyRegistry registry;
    private final boolean enabled;
    private final String type;

    ComponentPeer(ClientSession session, ProxyRegistry registry, boolean enabled, short keyHigh, short keyMid, String type, int keyLow) {
        this.session = session;
        this.registry = registry;
        this.enabled = enabled;
        this.type = type;
    }
}
