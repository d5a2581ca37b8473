package com.intellij.ide.U.F;

/** An entry a session dialog creates (through the hidden member access). */
public interface e {
}
