package com.intellij.ide.statistics.proxy;

/** Where the connection confirmation finds its handler (reached through the hidden member access). */
public interface ConfigSource {
}
