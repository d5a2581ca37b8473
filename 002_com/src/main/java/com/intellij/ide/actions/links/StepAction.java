package com.intellij.ide.actions.links;

/** An experiment session's action: its text, and what runs when it is chosen. */
class StepAction implements ContactItem {
    final Runnable runnable;
    final String text;

    StepAction(Runnable runnable, String text) {
        this.runnable = runnable;
        this.text = text;
    }
}
