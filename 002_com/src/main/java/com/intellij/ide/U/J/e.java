package com.intellij.ide.U.J;

/** A licence-server result that carries options. */
public interface e {
}
