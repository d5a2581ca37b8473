package com.intellij.ide.actions.links;

/** The licence-server item a server connection panel edits (read and called through the hidden member access). */
public interface BrowserItem {
    /** Connects to the server the item names. */
    void connect();
}
