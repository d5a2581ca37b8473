package com.jetbrains.hashing;

/** The running state of a BLAKE2b hash for a digest length (its chain and buffer are reached through the hidden member access). */
final class Blake2bState {
    final int digestLength;

    Blake2bState(short keyHigh, int digestLength, short keyMid, int keyLow) {
        this.digestLength = digestLength;
    }
}
