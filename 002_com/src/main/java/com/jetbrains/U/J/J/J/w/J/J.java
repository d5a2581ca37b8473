package com.jetbrains.U.J.J.J.w.J;

/** The digest info of a signature: digest and algorithm identifier. */
public final class J {
    private final com.jetbrains.U.J.J.J.w.O digest;
    private final com.jetbrains.U.J.J.J.w.x algorithm;

    public J(com.jetbrains.U.J.J.J.w.O digest, com.jetbrains.U.J.J.J.w.x algorithm, long key) {
        this.digest = digest;
        this.algorithm = algorithm;
    }
}
