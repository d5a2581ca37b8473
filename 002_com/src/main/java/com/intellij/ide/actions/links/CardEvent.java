package com.intellij.ide.actions.links;

import com.intellij.ide.codewithme.proxy.CardKind;

/** A card change the licence dialog's panels follow: the card to show, or none. */
public final class CardEvent<T> {
    /** The bus key card events are published under. */
    public static final ClientStatus<CardEvent<CardKind>> TOPIC = new ClientStatus<>("card event");

    private final T value;

    public CardEvent(T value) {
        this.value = value;
    }

    public boolean isEmpty(long key) {
        return value == null;
    }

    public T getValue(long key) {
        return value;
    }
}
