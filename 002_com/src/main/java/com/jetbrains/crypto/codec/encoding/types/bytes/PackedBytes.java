package com.jetbrains.crypto.codec.encoding.types.bytes;

/** A bit string in its packed (derived) form; the key arrives split in three parts. */
final class PackedBytes extends ActionGroupItem {
    PackedBytes(short keyHigh, byte[] fromWire, short keyMiddle, int keyLow, boolean validate) {
        super(fromWire, validate, (long) keyHigh << 48 | (long) keyMiddle << 48 >>> 16 | (long) keyLow << 32 >>> 32);
    }
}
