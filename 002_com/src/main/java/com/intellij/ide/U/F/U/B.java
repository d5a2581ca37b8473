package com.intellij.ide.U.F.U;

/** A licence-card source of a session model. */
public interface B {
}
