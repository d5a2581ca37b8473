package com.intellij.ide.remote;

/** The control-flow flags the obfuscated licence results read; nothing sets them, so every path takes its plain branch. */
final class FlagSource {
    private static int primaryFlag;
    private static int secondaryFlag;

    static int primaryFlag() { return primaryFlag; }

    static int secondaryFlag() { return secondaryFlag; }
}
