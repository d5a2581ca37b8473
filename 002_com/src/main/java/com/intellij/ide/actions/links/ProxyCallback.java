package com.intellij.ide.actions.links;

/** The feedback service a tips manager reaches (asked whether it is rate-limited through the hidden member access). */
interface ProxyCallback {
}
