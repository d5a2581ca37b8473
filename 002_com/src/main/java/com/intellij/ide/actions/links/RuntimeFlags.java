package com.intellij.ide.actions.links;

/** The control-flow flags the obfuscated session code reads; nothing sets them, so every path takes its plain branch. */
final class RuntimeFlags {
    private static boolean enabled;

    static boolean isEnabled() { return enabled; }
}
