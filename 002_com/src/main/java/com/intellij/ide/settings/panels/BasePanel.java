package com.intellij.ide.settings.panels;

import com.intellij.ui.components.JBPanel;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A licence dialog panel over a model: its subclass makes the content; the banner, order and refresh hooks are for
 * the subclasses that have them (its other members are reached through the hidden member access).
 */
abstract class BasePanel<T> extends FeatureFlags<T> {
    final String title;

    BasePanel(long key, T model) {
        this(key, model, null);
    }

    BasePanel(T model, long key) {
        this(key, model, null);
    }

    BasePanel(T model) {
        this(0L, model, null);
    }

    BasePanel(long key, T model, String title) {
        super(model, (short) (key >>> 48), (short) (key << 16 >>> 48), (int) (key << 32 >>> 32));
        this.title = title;
    }

    /** The panel's content; a panel that lays out its content itself (the licence list) makes none here. */
    JPanel createContentPanel(long key) {
        return null;
    }

    /** A content panel, transparent over the dialog. */
    JBPanel createPanel() {
        JBPanel panel = new JBPanel();
        panel.setOpaque(false);
        return panel;
    }

    /** A button of the content. */
    JButton createButton(String text) {
        return new JButton(text);
    }

    /** Whether the panel shows a banner above its content; none by default. */
    protected boolean isBannerEnabled() {
        return false;
    }

    /** Where the panel sorts among its siblings; in the order added by default. */
    int getOrder(long key) {
        return 0;
    }

    /** Brings the content up to date with the model; nothing to do by default. */
    void refresh(long key) {
    }
}
