package com.intellij.ide.U.k;

/** The state a session dialog shows for a session-model element. */
public interface I {
}
