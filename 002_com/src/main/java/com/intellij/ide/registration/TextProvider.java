package com.intellij.ide.registration;

/** Gives a registration session its message texts (asked through the hidden member access). */
public interface TextProvider {
}
