package com.intellij.ide.confirm;

import com.intellij.DynamicBundle;

/** The subscription panel's texts, from its message bundle (the key argument is the caller's obfuscation key). */
final class SubscriptionBundle {
    private static final DynamicBundle BUNDLE = new DynamicBundle("messages.SubscriptionBundle") {};

    static String message(String key, long callKey, Object... params) {
        return BUNDLE.message(key, params);
    }
}
