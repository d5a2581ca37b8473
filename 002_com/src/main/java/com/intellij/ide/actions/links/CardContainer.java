package com.intellij.ide.actions.links;

import java.util.function.Consumer;

/** What a card panel is made for: it hands each event published under a key to a producer. */
public interface CardContainer {
    <E> void addEventProducer(ClientStatus<E> topic, long key, Consumer<E> producer);
}
