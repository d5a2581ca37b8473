package com.jetbrains.crypto.codec.encoding.types.bytes;

/** The control-flow flags the obfuscated code reads; nothing sets them, so every path takes its plain branch. */
final class FlowGuard {
    private static String[] flags;

    static String[] flags() { return flags; }
}
