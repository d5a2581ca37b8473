package com.intellij.ide.U.J;

/** A structured licence notification the licence server sent. */
public interface G {
}
