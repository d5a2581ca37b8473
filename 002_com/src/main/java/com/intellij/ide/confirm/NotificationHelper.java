package com.intellij.ide.confirm;

/** The control-flow flags the obfuscated error dialogs read; nothing sets them, so every path takes its plain branch. */
final class NotificationHelper {
    private static int[] flags;

    static int[] getFlags() { return flags; }
}
