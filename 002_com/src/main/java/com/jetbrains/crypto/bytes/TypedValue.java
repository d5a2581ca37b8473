package com.jetbrains.crypto.bytes;

import java.io.IOException;

/** A typed value of the encoding (its subclasses here: {@link DeferredString}); the members its subclasses override. */
public abstract class TypedValue {
    abstract boolean matches(long key, TypedValue other);

    abstract int computeHash(short keyHigh, boolean isSignificantForHash, short keyMid, int keyLow);

    abstract void writeTo(long key, Sink sink, boolean isSignificantForHash) throws IOException;
}
