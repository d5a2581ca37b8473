package com.jetbrains.hashing;

/** A pool of at most {@code capacity} values made by a factory (its lease members are reached through the hidden member access). */
final class Holder<T> {
    private final int capacity;
    private final Object factory;

    Holder(short keyHigh, int capacity, short keyMiddle, Object factory, int keyLow) {
        this.capacity = capacity;
        this.factory = factory;
    }
}
