package com.jetbrains.U.J.J.J.w.J;

/** The encoder of a digest info over a hash (encodes through the hidden member access). */
public final class U {
    private final J info;
    private final byte[] hash;

    public U(J info, byte[] hash, long key) {
        this.info = info;
        this.hash = hash;
    }
}
