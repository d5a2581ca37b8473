package com.intellij.ide.codewithme.proxy;

import javax.swing.text.JTextComponent;

/** A session listener that focuses the host's code input (told through the hidden member access). */
final class FieldFocusHandler implements SessionListener {
  private final ConsentPanel panel;
  private final JTextComponent input;

  FieldFocusHandler(ConsentPanel panel, JTextComponent input) {
    this.panel = panel;
    this.input = input;
  }
}
