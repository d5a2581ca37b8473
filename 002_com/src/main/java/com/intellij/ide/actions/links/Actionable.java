package com.intellij.ide.actions.links;

/** A contacts list entry that runs an action (through the hidden member access). */
public interface Actionable {
}
