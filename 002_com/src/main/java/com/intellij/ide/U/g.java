package com.intellij.ide.U;

/** The licence-session settings (read through the hidden member access). */
public interface g {
}
