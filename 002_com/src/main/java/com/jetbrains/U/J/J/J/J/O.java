package com.jetbrains.U.J.J.J.J;

/** A signer that is reset, fed and finished through the hidden member access. */
public interface O {
}
