package com.intellij.ide.U.J;

/** The kind of a licence request (its constants are read through the hidden member access). */
public interface Ue {
}
