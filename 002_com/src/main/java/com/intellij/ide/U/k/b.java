package com.intellij.ide.U.k;

/** The kind of a session dialog's state (read through the hidden member access). */
public interface b {
}
