package com.intellij.ide.statistics.proxy;

/** Which characters an event's text may keep (its two filters are read through the hidden member access). */
public interface EventFilter {
}
