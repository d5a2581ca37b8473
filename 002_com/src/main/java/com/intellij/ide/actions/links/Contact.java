package com.intellij.ide.actions.links;

/** A contact of a session (described through the hidden member access). */
public interface Contact {
}
