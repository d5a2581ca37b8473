package com.intellij.ide.codewithme.proxy;

/** A session listener of the consent panel (told through the hidden member access). */
final class SingleCardListener implements SessionListener {
  private final ConsentPanel panel;

  SingleCardListener(ConsentPanel panel) {
    this.panel = panel;
  }
}
