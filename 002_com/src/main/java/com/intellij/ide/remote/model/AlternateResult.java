package com.intellij.ide.remote.model;

/** An account answer of the other kind, listed without the regular details. */
public interface AlternateResult {
}
