package com.intellij.ide.U.J;

/** The answer of a licence confirmation. */
public interface U_ {
}
