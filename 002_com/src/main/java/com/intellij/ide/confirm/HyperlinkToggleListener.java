package com.intellij.ide.confirm;

import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** Shows or hides a details pane when its link is activated, and lays out the panel again. */
final class HyperlinkToggleListener implements HyperlinkListener {
    private final JComponent panel;
    private final AtomicBoolean visible;
    private final JComponent details;

    HyperlinkToggleListener(JComponent panel, AtomicBoolean visible, JComponent details) {
        this.panel = panel;
        this.visible = visible;
        this.details = details;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        boolean show = !visible.get();
        visible.set(show);
        details.setVisible(show);
        panel.revalidate();
        panel.repaint();
    }
}
