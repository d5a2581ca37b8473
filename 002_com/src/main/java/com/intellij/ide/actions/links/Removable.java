package com.intellij.ide.actions.links;

/** A contacts list entry that can be removed (through the hidden member access). */
public interface Removable {
}
