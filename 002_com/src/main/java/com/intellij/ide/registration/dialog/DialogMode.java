package com.intellij.ide.registration.dialog;

/** How a registration dialog shows (its modes are read through the hidden member access). */
public interface DialogMode {
}
