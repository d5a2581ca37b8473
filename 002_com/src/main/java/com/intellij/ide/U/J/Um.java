package com.intellij.ide.U.J;

/** The kind of a licence notification (its constants are read through the hidden member access). */
public interface Um {
}
