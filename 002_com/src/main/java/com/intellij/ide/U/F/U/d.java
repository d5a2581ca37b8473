package com.intellij.ide.U.F.U;

/** The licence model a session dialog shows. */
public interface d {
}
