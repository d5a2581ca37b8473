package com.intellij.ide.U.J;

/** A result a licence listener is told. */
public interface f {
}
