package com.jetbrains.hashing;

/** An option of the signature check of a server answer (the requests pass none). */
public enum VerificationOption {
}
