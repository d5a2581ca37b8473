package com.jetbrains.U.J;

/** A signature handler: the digest and the key parameters it checks with. */
public final class M<D, P> {
    final D digest;
    final P parameters;

    public M(D digest, P parameters) {
        this.digest = digest;
        this.parameters = parameters;
    }
}
