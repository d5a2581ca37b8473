package com.intellij.ide.codewithme.proxy;

/** The cards of the licence dialog's card panel. */
public enum CardKind {
    CARD_1, CARD_2
}
