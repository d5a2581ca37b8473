package com.intellij.ide.codewithme.proxy;

/** Told when a session's state changes (called through the hidden member access). */
public interface SessionListener {
}
