package com.intellij.ide.codewithme.proxy;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/** Repaints the code input as its text changes (its empty text shows only while it is empty). */
final class FieldDocumentHandler implements DocumentListener {
  private final ConsentPanel panel;
  private final JTextComponent input;

  FieldDocumentHandler(ConsentPanel panel, JTextComponent input) {
    this.panel = panel;
    this.input = input;
  }

  @Override public void insertUpdate(DocumentEvent e) { input.repaint(); }
  @Override public void removeUpdate(DocumentEvent e) { input.repaint(); }
  @Override public void changedUpdate(DocumentEvent e) { input.repaint(); }
}
