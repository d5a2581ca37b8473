package com.intellij.ide.actions.links;

/** The action that ends an experiment session: its text, and what runs when it is chosen. */
final class FinishAction extends StepAction {
    FinishAction(Runnable runnable, String text) {
        super(runnable, text);
    }
}
