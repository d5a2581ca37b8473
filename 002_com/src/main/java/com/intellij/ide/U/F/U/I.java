package com.intellij.ide.U.F.U;

/** A licence-card state a session folds with the previous one (read through the hidden member access). */
public interface I {
}
