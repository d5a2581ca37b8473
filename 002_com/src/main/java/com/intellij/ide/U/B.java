package com.intellij.ide.U;

/** A plug-in binding of a licence session (mapped through the hidden member access). */
public interface B {
}
