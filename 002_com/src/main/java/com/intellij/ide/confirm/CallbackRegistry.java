package com.intellij.ide.confirm;

/** The callbacks a server connection panel keeps (reached through the hidden member access). */
public final class CallbackRegistry {
}
