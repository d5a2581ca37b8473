package com.intellij.ide.codewithme.proxy;

import com.intellij.ui.components.ActionLink;

/** A session listener that shows or hides the consent panel's allow link (told through the hidden member access). */
final class LinkVisibility implements SessionListener {
  private final ConsentPanel panel;
  private final ActionLink link;

  LinkVisibility(ConsentPanel panel, ActionLink link) {
    this.panel = panel;
    this.link = link;
  }
}
