package com.intellij.ide.feedback;

/** The feedback context a subscription tips manager is made for (handed on). */
public interface ActionContext {
}
