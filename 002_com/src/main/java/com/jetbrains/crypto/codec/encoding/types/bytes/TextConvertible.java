package com.jetbrains.crypto.codec.encoding.types.bytes;

/** A value that prints itself as hex text. */
public interface TextConvertible {
    String toHexString(long key) throws IllegalAccessException;
}
