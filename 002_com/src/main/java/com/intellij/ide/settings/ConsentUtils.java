package com.intellij.ide.settings;

import com.intellij.DynamicBundle;

/** The consent texts of the settings panels, from their message bundle (the key argument is the caller's obfuscation key). */
public final class ConsentUtils {
    private static final DynamicBundle BUNDLE = new DynamicBundle("messages.ConsentBundle") {};

    public static String text(String key, long callKey) {
        return BUNDLE.message(key);
    }

    public static String message(String key, long callKey) {
        return BUNDLE.message(key);
    }
}
