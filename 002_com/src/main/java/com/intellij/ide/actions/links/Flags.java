package com.intellij.ide.actions.links;

/** The control-flow flag the obfuscated consent presenter reads; nothing sets it, so every path takes its plain branch. */
final class Flags {
    private static boolean set;

    static boolean isSet() { return set; }
}
