package com.intellij.ide.confirm;

/** The products the startup checks look at (asked through the hidden member access). */
public interface ProductRegistry {
}
