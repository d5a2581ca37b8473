package com.intellij.ide.confirm.actions;

/** The consent state a consent link presenter follows (locked while it is read; read through the hidden member access). */
public interface ConsentState {
}
