package com.intellij.ide.remote;

/** The registry a consent answer came through (read through the hidden member access). */
public interface ProxyRegistry {
}
