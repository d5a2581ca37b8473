package com.jetbrains.hashing;

/** A value leased from a {@link Holder} (taken and given back through the hidden member access). */
final class Lease {
}
