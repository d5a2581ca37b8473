package com.intellij.consent.state;

/** The consent state the remote service answers with. */
public interface RemoteState {
}
