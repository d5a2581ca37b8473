package com.intellij.ide.codewithme.proxy;

import java.awt.event.ActionListener;
import javax.swing.JButton;

/** Makes the consent panel's buttons. */
final class ButtonFactory {
  private ButtonFactory() {
  }

  static JButton newButton(String text, short keyHigh, ActionListener action, short keyMiddle, int keyLow) {
    JButton button = new JButton(text);
    button.addActionListener(action);
    return button;
  }
}
