package com.intellij.ide.actions.links;

/** A session handler the settings panel lists: running it opens its session's links. */
public interface ListItemHandler {
    void run();
}
