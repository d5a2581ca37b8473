package com.intellij.ide.settings.panels;

/** The control-flow flags the obfuscated settings panel reads; nothing sets them, so every path takes its plain branch. */
final class ModeFlags {
    private static boolean primary;
    private static boolean secondary;

    static boolean primary() { return primary; }

    static boolean secondary() { return secondary; }
}
