package com.intellij.ide.remote;

/** The control-flow flags the obfuscated licence store reads; nothing sets them, so every path takes its plain branch. */
final class HandlerFactory {
    private static int currentFlag;
    private static int otherFlag;

    static int currentFlag() { return currentFlag; }

    static int otherFlag() { return otherFlag; }
}
