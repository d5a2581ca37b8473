package com.intellij.ide.actions.links;

/** One sharing option of a link (its title and id are read through the hidden member access). */
public interface SharingOption {
}
