package com.intellij.ide.entry;

/** A request the exit confirmation dialog adapts (through the hidden member access). */
public interface ActionContext2 {
}
