package com.intellij.ide.U.F;

/** The licence-dialog settings a session dialog is made for (asked through the hidden member access). */
public interface a {
}
