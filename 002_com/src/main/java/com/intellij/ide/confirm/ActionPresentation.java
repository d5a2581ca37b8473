package com.intellij.ide.confirm;

/** How an action is offered: its primary and secondary link. */
public interface ActionPresentation {
    String getPrimaryLink();

    String getSecondaryLink();
}
