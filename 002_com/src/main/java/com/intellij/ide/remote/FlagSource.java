package com.intellij.ide.remote;

/**
 * The owner a plug-in sync is made for, and the control-flow flags the obfuscated licence results and plug-in sync
 * read (nothing sets them, so every path takes its plain branch).
 */
final class FlagSource {
    private static int primaryFlag;
    private static int secondaryFlag;
    private static int branchFlag;
    private static int formatFlag;

    static int primaryFlag() { return primaryFlag; }

    static int secondaryFlag() { return secondaryFlag; }

    static int branchFlag() { return branchFlag; }

    static int formatFlag() { return formatFlag; }
}
