package com.intellij.ide.actions.links;

/** One sharing option offered to the user: its name and message (read through the hidden member access where listed). */
public final class SharingOption {
    final String name;
    final String message;

    public SharingOption(String name, String message) {
        this.name = name;
        this.message = message;
    }
}
