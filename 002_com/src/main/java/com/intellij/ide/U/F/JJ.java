package com.intellij.ide.U.F;

/** The licence state a session model is made for; its constants are read through the hidden member access, their names are not in the source. */
public enum JJ {
}
