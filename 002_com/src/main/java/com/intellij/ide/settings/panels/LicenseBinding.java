package com.intellij.ide.settings.panels;

import com.intellij.account.message.ActionResult;
import com.intellij.ide.collab.ActionContext2;
import com.intellij.ide.confirm.ConnectionInfo;
import com.intellij.util.ui.JBUI;
import java.awt.Color;
import java.awt.Font;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import com.intellij.ide.BrowserUtil;

/** Builds the component that shows a card's message for a session: font, colour, insets, then the message. */
final class LicenseBinding {
    private final ConnectionInfo session;
    private ActionContext2 context;
    private Font font;
    private Color color;
    private boolean insets;

    LicenseBinding(ConnectionInfo session) {
        this.session = session;
    }

    LicenseBinding forContext(ActionContext2 context) {
        this.context = context;
        return this;
    }

    LicenseBinding withFont(Font font) {
        this.font = font;
        return this;
    }

    LicenseBinding withDefaultColor() {
        this.color = UIManager.getColor("Label.foreground");
        return this;
    }

    LicenseBinding withDefaultInsets() {
        this.insets = true;
        return this;
    }

    /** The message as HTML; its links open in the browser when [linksEnabled]. */
    JComponent createComponent(ActionResult result, boolean linksEnabled) {
        JEditorPane pane = new JEditorPane("text/html", result.getText());
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
        if (font != null) pane.setFont(font);
        if (color != null) pane.setForeground(color);
        if (insets) pane.setBorder(JBUI.Borders.empty(0, 0));
        if (linksEnabled) {
            pane.addHyperlinkListener(e -> {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) BrowserUtil.browse(e.getURL().toString());
            });
        }
        return pane;
    }
}
