package com.jetbrains.crypto.codec.encoding.types.bytes;

/** A typed value of the encoding (its subclass here: {@link ActionGroupItem}); the members its subclasses override. */
public abstract class TypedValue {
    abstract boolean contentEquals(long key, TypedValue other);

    abstract TypedValue derive(short keyHigh, short keyMiddle, int keyLow);

    abstract TypedValue toRawBytes(long key);
}
