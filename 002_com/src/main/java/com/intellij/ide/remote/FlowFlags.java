package com.intellij.ide.remote;

/** The control-flow flags the obfuscated JSON reader reads; nothing sets them, so every walk takes its plain branch. */
final class FlowFlags {
    private static int walkMode;
    private static int parserMode;

    static int walkMode() { return walkMode; }

    static int parserMode() { return parserMode; }
}
