package com.intellij.ide.codewithme.proxy;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.text.JTextComponent;

/** A session listener for the host's code input: its text, field and allow button (told through the hidden member access). */
final class SubmitHandler implements SessionListener {
  private final ConsentPanel panel;
  private final JEditorPane title;
  private final JTextComponent input;
  private final JButton allow;

  SubmitHandler(ConsentPanel panel, JEditorPane title, JTextComponent input, JButton allow) {
    this.panel = panel;
    this.title = title;
    this.input = input;
    this.allow = allow;
  }
}
