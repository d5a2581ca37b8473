package com.intellij.ide.codewithme.proxy;

import javax.swing.JComponent;

/** A session listener that shows or hides the consent panel's proxy error box (told through the hidden member access). */
final class SyncBoxVisibility implements SessionListener {
  private final ConsentPanel panel;
  private final JComponent box;

  SyncBoxVisibility(ConsentPanel panel, JComponent box) {
    this.panel = panel;
    this.box = box;
  }
}
