package com.intellij.ide.U.F.U;

/** The subscription a session model hands back for a watched entry (ended through the hidden member access). */
public interface q {
}
