package com.jetbrains.hashing;

/** The algorithm context a certificate path is checked in (asked through the hidden member access). */
public final class ValidationContext {
}
