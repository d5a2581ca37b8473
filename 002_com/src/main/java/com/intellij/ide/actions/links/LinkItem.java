package com.intellij.ide.actions.links;

import javax.swing.Icon;

/** A link a consent presenter lists: title, icon and the link text. */
final class LinkItem {
    final String title;
    final Icon icon;
    final String link;

    LinkItem(String title, Icon icon, String link, long key) {
        this.title = title;
        this.icon = icon;
        this.link = link;
    }
}
