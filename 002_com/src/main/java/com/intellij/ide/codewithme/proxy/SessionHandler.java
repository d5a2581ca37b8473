package com.intellij.ide.codewithme.proxy;

/** Told when a session's request completes (called through the hidden member access). */
public interface SessionHandler {
}
