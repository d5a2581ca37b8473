package com.intellij.ide.connection;

/** A value of the connection confirmation (read through the hidden member access). */
public interface ActionContext {
}
