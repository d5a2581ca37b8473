package com.intellij.ide.U;

/** A descriptor a licence session resolves a binding for. */
public interface H<T> {
}
