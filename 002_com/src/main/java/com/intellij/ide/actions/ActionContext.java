package com.intellij.ide.actions;

/** The action context a session handler is made for (handed on; read through the hidden member access). */
public interface ActionContext {
}
