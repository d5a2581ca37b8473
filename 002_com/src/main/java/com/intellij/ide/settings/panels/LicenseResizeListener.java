package com.intellij.ide.settings.panels;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.Border;

/**
 * Follows the licence list's scroll bar: while it shows, the separators above and below the list show and the list
 * takes the padding border; while it is hidden, neither.
 */
final class LicenseResizeListener extends ComponentAdapter {
    private final JComponent panel;
    private final JSeparator top;
    private final JSeparator bottom;
    private final JScrollPane pane;
    private final Border border;
    private final JComponent component;

    LicenseResizeListener(JComponent panel, JSeparator top, JSeparator bottom, JScrollPane pane, Border border,
                          JComponent component) {
        this.panel = panel;
        this.top = top;
        this.bottom = bottom;
        this.pane = pane;
        this.border = border;
        this.component = component;
    }

    private void follow(ComponentEvent e) {
        boolean visible = e.getComponent().isVisible();
        top.setVisible(visible);
        bottom.setVisible(visible);
        LicenseItemPanel.applyViewBorder(pane, 0L, visible ? border : null);
        component.revalidate();
        panel.revalidate();
    }

    @Override public void componentShown(ComponentEvent e) { follow(e); }
    @Override public void componentHidden(ComponentEvent e) { follow(e); }
}
