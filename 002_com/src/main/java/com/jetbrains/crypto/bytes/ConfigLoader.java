package com.jetbrains.crypto.bytes;

/** The {@link Binding} a value class makes for itself (the key is the caller's obfuscation key, unused here). */
final class ConfigLoader extends Binding {
    ConfigLoader(Class<?> type, int tag, long key) {
        super(type, tag);
    }
}
