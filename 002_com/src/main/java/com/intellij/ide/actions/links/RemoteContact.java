package com.intellij.ide.actions.links;

/** A contact on the remote side of a session. */
public interface RemoteContact {
}
