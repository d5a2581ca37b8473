package com.intellij.ide.remote;

/** Told the outcome of a consent request (called through the hidden member access). */
public interface ConsentCallback {
    /** Told nothing. */
    ConsentCallback EMPTY = new ConsentCallback() {
    };
}
