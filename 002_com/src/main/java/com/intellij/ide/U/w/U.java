package com.intellij.ide.U.w;

/** A participant of a remote-host licence session (read through the hidden member access). */
public interface U {
}
