package com.intellij.ide.statistics.proxy;

/** The event log the exit confirmation dialog reports to (through the hidden member access). */
public interface EventLogProxy {
}
