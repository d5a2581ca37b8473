package com.intellij.ide.confirm;

/** The signed-in account state a session and the licence panels read (its values are read through the hidden member access). */
public final class ConsentState {
}
