package com.jetbrains.crypto.codec.encoding.types.bytes;

/** A bit string as read from the wire (first byte: the unused bits of the last byte). */
final class RawBytes extends ActionGroupItem {
    RawBytes(byte[] fromWire, boolean validate, long key) {
        super(fromWire, validate, key);
    }
}
