package com.jetbrains.hashing;

/** Whether a certificate of a path is revoked, as the revocation lists say (made through the hidden member access). */
public final class RevocationResult {
}
