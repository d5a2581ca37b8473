package com.intellij.ide.U;

/** A listener of a licence session. */
public interface M {
}
