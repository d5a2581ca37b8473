package com.intellij.ide.settings.sharing.panels;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** Expands or folds the option description of a handler when its toggle link is activated. */
final class ExpandLinkListener implements HyperlinkListener {
    private final ActiveHandler handler;

    ExpandLinkListener(ActiveHandler handler) {
        this.handler = handler;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            handler.toggleExpanded();
        }
    }
}
