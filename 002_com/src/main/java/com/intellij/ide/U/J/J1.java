package com.intellij.ide.U.J;

/** A licence-session handler that holds a status (released through the hidden member access). */
public interface J1 {
}
