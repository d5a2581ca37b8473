package com.intellij.ide.settings.panels;

/** The control-flow flags the obfuscated panels read; nothing sets them, so every path takes its plain branch. */
final class PanelFlags {
    private static boolean enabled;
    private static boolean alternate;
    private static boolean active;
    private static boolean bypassed;
    private static boolean suppressed;
    private static boolean primaryEnabled;
    private static boolean secondaryEnabled;

    static boolean isEnabled() { return enabled; }

    static boolean isAlternate() { return alternate; }

    static boolean isActive() { return active; }

    static boolean isBypassed() { return bypassed; }

    static boolean isSuppressed() { return suppressed; }
    static boolean isPrimaryEnabled() { return primaryEnabled; }
    static boolean isSecondaryEnabled() { return secondaryEnabled; }
}
