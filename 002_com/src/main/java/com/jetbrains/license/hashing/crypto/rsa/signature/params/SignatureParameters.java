package com.jetbrains.license.hashing.crypto.rsa.signature.params;

import java.math.BigInteger;

/** An RSA key for signature checks: private or public, modulus and exponent (the key parts are the caller's obfuscation key). */
public final class SignatureParameters {
    private final boolean isPrivate;
    private final BigInteger modulus;
    private final BigInteger exponent;

    public SignatureParameters(boolean isPrivate, short keyHigh, short keyMid, BigInteger modulus, BigInteger exponent, int keyLow) {
        this.isPrivate = isPrivate;
        this.modulus = modulus;
        this.exponent = exponent;
    }
}
