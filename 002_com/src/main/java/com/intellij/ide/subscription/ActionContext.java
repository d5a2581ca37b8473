package com.intellij.ide.subscription;

/** The action a subscription panel is shown for (compared with the close-project action). */
public interface ActionContext {
}
