package com.intellij.ide.codewithme.proxy;

/** A session listener of the consent panel (told through the hidden member access). */
final class ModelListener implements SessionListener {
  private final ConsentPanel panel;

  ModelListener(ConsentPanel panel) {
    this.panel = panel;
  }
}
