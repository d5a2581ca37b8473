package com.intellij.ide.actions.links;

import com.intellij.ui.components.ActionLink;

/** A titled group of action links a remote action handler registers. */
final class LinkGroup {
    final String title;
    final boolean collapsed;
    final ActionLink[] links;

    LinkGroup(String title, boolean collapsed, ActionLink[] links) {
        this.title = title;
        this.collapsed = collapsed;
        this.links = links;
    }
}
