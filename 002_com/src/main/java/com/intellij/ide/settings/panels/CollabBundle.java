package com.intellij.ide.settings.panels;

import com.intellij.DynamicBundle;

/** The shared-session settings panel's texts, from its message bundle. */
final class CollabBundle {
    private static final DynamicBundle BUNDLE = new DynamicBundle("messages.CollabBundle") {};

    static String message(String key, Object... params) {
        return BUNDLE.message(key, params);
    }
}
