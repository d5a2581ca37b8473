package com.jetbrains.crypto.bytes;

/** Where a {@link TypedValue} writes its encoding (its write member is reached through the hidden member access). */
public abstract class Sink {
}
