package com.intellij.ide.settings.sharing.model;

/** The sharing options of a link (listed, subscribed to and switched through the hidden member access). */
public interface LinkModel {
}
