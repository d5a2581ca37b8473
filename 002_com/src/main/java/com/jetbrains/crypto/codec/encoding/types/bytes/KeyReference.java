package com.jetbrains.crypto.codec.encoding.types.bytes;

/** The {@link Binding} a value class makes for itself (the key is the caller's obfuscation key, unused here). */
final class KeyReference extends Binding {
    KeyReference(Class<?> type, long key, int tag) {
        super(type, tag);
    }
}
