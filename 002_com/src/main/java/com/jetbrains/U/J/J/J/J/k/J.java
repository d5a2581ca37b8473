package com.jetbrains.U.J.J.J.J.k;

/** A signature cipher over a padding engine (initialised and run through the hidden member access). */
public final class J {
    private final Object engine;

    public J(short keyHigh, short keyMiddle, int keyLow, Object engine) {
        this.engine = engine;
    }
}
