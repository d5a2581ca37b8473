package com.intellij.ide.remote;

/** The product context a remote action handler names its actions for (handed to the name resolver). */
public interface ActionContext2 extends com.intellij.ide.actions.ActionContext2 {
}
