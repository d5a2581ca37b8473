package com.intellij.ide.actions.links;

import javax.swing.Icon;

/** A link a session handler lists: title, icon and the link text. */
final class RemoteLinkItem {
    final String title;
    final Icon icon;
    final String link;

    RemoteLinkItem(String title, Icon icon, String link, long key) {
        this.title = title;
        this.icon = icon;
        this.link = link;
    }
}
