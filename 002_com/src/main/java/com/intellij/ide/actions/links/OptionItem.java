package com.intellij.ide.actions.links;

/** One option of the shared-session settings, shown as a check box (read through the hidden member access). */
public interface OptionItem {
}
