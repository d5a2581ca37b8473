package com.intellij.ide.settings.panels;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/** Hands each change of the server field's text to its panel as a connection request (it has no key of its own: 0). */
final class ServerTextListener implements DocumentListener {
    private final ServerConnectionPanel panel;

    ServerTextListener(ServerConnectionPanel panel) {
        this.panel = panel;
    }

    private void changed(DocumentEvent e) {
        Document document = e.getDocument();
        try {
            panel.requestConnection(document.getText(0, document.getLength()), 0L);
        } catch (BadLocationException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    @Override public void insertUpdate(DocumentEvent e) { changed(e); }
    @Override public void removeUpdate(DocumentEvent e) { changed(e); }
    @Override public void changedUpdate(DocumentEvent e) { changed(e); }
}
