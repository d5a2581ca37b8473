package com.intellij.ide.settings.panels;

import com.intellij.ui.components.JBPanel;

/**
 * The base of the licence dialog's panels: the component each is made for, the card-building and state hooks its
 * subclasses fill in. (The panels' control-flow flags, read as {@code FeatureFlags.isEnabled()} and so on, clash
 * with {@link java.awt.Component#isEnabled()} here: they are read from {@link PanelFlags}.)
 */
abstract class FeatureFlags<T> extends JBPanel<FeatureFlags<T>> {
    final T container;

    FeatureFlags(T container, short keyHigh, short keyMiddle, int keyLow) {
        this.container = container;
    }

    /** Lays out the panel's cards; a panel without cards has none to lay out. */
    void buildCards(long key) {
    }

    /** Follows a change of the component's state; nothing to follow by default. */
    void onStateChanged(long key) {
    }
}
