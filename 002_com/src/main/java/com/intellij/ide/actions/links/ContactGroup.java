package com.intellij.ide.actions.links;

/** A group of contacts, shown under its own title. */
public interface ContactGroup {
}
