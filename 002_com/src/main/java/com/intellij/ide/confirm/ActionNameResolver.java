package com.intellij.ide.confirm;

import com.intellij.ide.actions.ActionContext2;

/**
 * Names the action of a context, as the session handlers and dialogs show it; for the subscription panel also the
 * product name of an action, the close-project action and whether an action lets the user opt out of tracking.
 */
public interface ActionNameResolver {
    String resolveName(ActionContext2 context);

    String fetchName(com.intellij.ide.subscription.ActionContext context);

    com.intellij.ide.subscription.ActionContext getCloseProjectAction(long key);

    boolean enableDontTrackMe(long key, com.intellij.ide.subscription.ActionContext context);
}
