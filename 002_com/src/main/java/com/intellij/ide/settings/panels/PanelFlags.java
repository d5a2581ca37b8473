package com.intellij.ide.settings.panels;

/** The control-flow flags the obfuscated panels read; nothing sets them, so every path takes its plain branch. */
final class PanelFlags {
    private static boolean enabled;
    private static boolean alternate;
    private static boolean active;

    static boolean isEnabled() { return enabled; }

    static boolean isAlternate() { return alternate; }

    static boolean isActive() { return active; }
}
