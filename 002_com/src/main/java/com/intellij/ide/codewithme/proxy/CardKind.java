package com.intellij.ide.codewithme.proxy;

/**
 * The cards of the licence dialog's card panel; also holds the control-flow guard a session reads (nothing sets it,
 * so every path takes its plain branch).
 */
public enum CardKind {
    CARD_1, CARD_2;

    private static com.intellij.ide.codewithme.ActionContext[] actions;

    public static com.intellij.ide.codewithme.ActionContext[] getActions() {
        return actions;
    }
}
