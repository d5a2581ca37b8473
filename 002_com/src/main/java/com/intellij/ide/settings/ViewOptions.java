package com.intellij.ide.settings;

/** How a licence list shows its options (read through the hidden member access). */
public interface ViewOptions {
}
