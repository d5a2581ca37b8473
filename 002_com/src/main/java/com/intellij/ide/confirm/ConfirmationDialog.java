package com.intellij.ide.confirm;

/** A licence confirmation dialog (asked whether it is enabled through the hidden member access). */
public interface ConfirmationDialog {
}
