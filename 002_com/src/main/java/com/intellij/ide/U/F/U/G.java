package com.intellij.ide.U.F.U;

/** A kind of session-model element (told apart by its type). */
public interface G {
}
