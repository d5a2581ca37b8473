package com.jetbrains.crypto.bytes;

/** Binds a value class to its tag number in the encoding. */
public class Binding {
    final Class<?> type;
    final int tag;

    Binding(Class<?> type, int tag) {
        this.type = type;
        this.tag = tag;
    }
}
