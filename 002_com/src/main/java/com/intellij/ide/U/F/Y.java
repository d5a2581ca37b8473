package com.intellij.ide.U.F;

/** The presenter of a session dialog. */
public interface Y {
}
