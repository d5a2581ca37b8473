package com.intellij.ide.confirm;

import com.intellij.ide.actions.ActionContext2;

/** Names the action of a context, as the session handlers and dialogs show it. */
public interface ActionNameResolver {
    String resolveName(ActionContext2 context);
}
