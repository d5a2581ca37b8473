package com.jetbrains.hashing;

/** Which properties the XML writer writes (asked through the hidden member access). */
public final class FormatContext {
}
