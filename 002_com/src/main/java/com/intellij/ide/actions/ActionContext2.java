package com.intellij.ide.actions;

/** The second context a session handler is made for: the product whose actions it names (handed on). */
public interface ActionContext2 {
}
