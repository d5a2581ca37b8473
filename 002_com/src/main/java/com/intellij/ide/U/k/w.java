package com.intellij.ide.U.k;

/** A value the session dialog logs with its settings. */
public interface w {
}
