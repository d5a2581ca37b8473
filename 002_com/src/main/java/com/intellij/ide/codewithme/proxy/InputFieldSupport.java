package com.intellij.ide.codewithme.proxy;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import javax.swing.text.JTextComponent;

/** The code input selects its text when focused, so a new code replaces it. */
final class InputFieldSupport {
  private InputFieldSupport() {
  }

  static void install(JTextComponent field) {
    field.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        field.selectAll();
      }
    });
  }
}
