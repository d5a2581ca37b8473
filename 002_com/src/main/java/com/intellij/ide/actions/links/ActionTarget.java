package com.intellij.ide.actions.links;

/** What a tool panel acts on (reloaded through the hidden member access). */
public interface ActionTarget {
}
