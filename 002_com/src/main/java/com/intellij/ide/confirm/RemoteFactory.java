package com.intellij.ide.confirm;

/** Makes the remote action service of a consent link presenter (called through the hidden member access). */
public interface RemoteFactory {
}
