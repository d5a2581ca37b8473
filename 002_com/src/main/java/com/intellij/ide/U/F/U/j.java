package com.intellij.ide.U.F.U;

/** A licence item a session card applies. */
public interface j {
}
