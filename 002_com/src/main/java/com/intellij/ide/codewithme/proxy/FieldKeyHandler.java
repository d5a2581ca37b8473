package com.intellij.ide.codewithme.proxy;

import java.awt.event.KeyAdapter;
import javax.swing.text.JTextComponent;

/** The code input's key listener (its handling is reached through the hidden member access). */
final class FieldKeyHandler extends KeyAdapter {
  private final ConsentPanel panel;
  private final JTextComponent input;

  FieldKeyHandler(ConsentPanel panel, JTextComponent input) {
    this.panel = panel;
    this.input = input;
  }
}
