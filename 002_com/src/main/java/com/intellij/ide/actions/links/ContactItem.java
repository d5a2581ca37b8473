package com.intellij.ide.actions.links;

/** An entry of the contacts list, shown as a button. */
public interface ContactItem {
}
