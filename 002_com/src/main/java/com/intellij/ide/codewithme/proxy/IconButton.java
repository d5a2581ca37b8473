package com.intellij.ide.codewithme.proxy;

import javax.swing.JButton;

/** A session item's icon button on the consent panel. */
final class IconButton extends JButton {
  private final ConsentPanel panel;

  IconButton(ConsentPanel panel) {
    this.panel = panel;
  }
}
