package com.intellij.ide.codewithme.proxy;

/** A session listener of the consent panel (told through the hidden member access). */
final class StateListener implements SessionListener {
  private final ConsentPanel panel;

  StateListener(ConsentPanel panel) {
    this.panel = panel;
  }
}
