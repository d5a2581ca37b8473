package com.intellij.ide.actions.links;

/** An option that is on or off (read and switched through the hidden member access). */
public interface CheckableOption {
}
