package com.jetbrains.crypto.bytes;

/** Splits a dotted identifier into its segments (its members are reached through the hidden member access). */
final class Tokenizer {
    private final String text;

    Tokenizer(long key, String text) {
        this.text = text;
    }
}
