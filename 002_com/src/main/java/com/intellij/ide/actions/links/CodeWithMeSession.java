package com.intellij.ide.actions.links;

import com.intellij.account.message.ActionResult;
import com.intellij.ide.collab.ActionContext2;
import java.util.function.Consumer;

/**
 * The model of the shared-session settings panel: its values on a value bus (the card with its message, the product,
 * whether the buttons show, the other side's name) and its two actions.
 */
public final class CodeWithMeSession {
    public static final ClientStatus<CardEvent<ActionResult>> CARD_EVENT = new ClientStatus<>("session card");
    public static final ClientStatus<ActionContext2> ACTION_CONTEXT = new ClientStatus<>("session product");
    public static final ClientStatus<Boolean> BUTTONS_VISIBLE = new ClientStatus<>("session buttons visible");
    public static final ClientStatus<String> DISPLAY_NAME = new ClientStatus<>("session display name");

    private final ActionEvent2 bus;
    private final Runnable primaryAction;
    private final Runnable secondaryAction;

    public CodeWithMeSession(ActionEvent2 bus, Runnable primaryAction, Runnable secondaryAction) {
        this.bus = bus;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
    }

    /** Calls [consumer] with the key's value now (if it has one) and on each change. */
    public <T> void subscribe(ClientStatus<T> key, Consumer<T> consumer) {
        bus.subscribe(key, 0L, consumer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ClientStatus<T> key) {
        return (T) bus.fetchValue(key, 0L);
    }

    public void onPrimaryAction() {
        primaryAction.run();
    }

    public void onSecondaryAction() {
        secondaryAction.run();
    }
}
