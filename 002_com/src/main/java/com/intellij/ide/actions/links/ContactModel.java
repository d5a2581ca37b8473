package com.intellij.ide.actions.links;

/** The contacts of a session as the contacts panel lists them (read through the hidden member access). */
public interface ContactModel {
}
