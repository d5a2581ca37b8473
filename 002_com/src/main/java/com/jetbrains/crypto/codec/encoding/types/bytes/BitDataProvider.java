package com.jetbrains.crypto.codec.encoding.types.bytes;

/** A value that holds a bit string (its bytes are read through the hidden member access). */
public interface BitDataProvider {
}
