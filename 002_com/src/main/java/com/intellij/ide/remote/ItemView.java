package com.intellij.ide.remote;

/** How a licence item is shown in the error details (read through the hidden member access). */
public interface ItemView {
}
