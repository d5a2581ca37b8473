package com.intellij.ide.U;

/** The product descriptor a licence session is made for (read through the hidden member access). */
public interface f {
}
