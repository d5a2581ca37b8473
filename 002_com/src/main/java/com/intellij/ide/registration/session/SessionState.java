package com.intellij.ide.registration.session;

/** The state of a registration session (its states are read through the hidden member access). */
public interface SessionState {
}
