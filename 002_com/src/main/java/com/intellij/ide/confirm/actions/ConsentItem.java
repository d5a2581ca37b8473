package com.intellij.ide.confirm.actions;

/** One consent the presenter links to: its primary and secondary text. */
public interface ConsentItem {
    String primaryText();

    String secondaryText();
}
