package com.intellij.ide.confirm;

/** The context a consent link presenter is made for (handed on). */
public interface ActionContext {
}
