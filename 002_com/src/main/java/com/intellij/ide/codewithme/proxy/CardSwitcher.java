package com.intellij.ide.codewithme.proxy;

import java.awt.CardLayout;
import javax.swing.JPanel;

/** Shows the consent panel's card of the session's side (the cards are named by the sides). */
final class CardSwitcher implements ContextListener {
  private final ConsentPanel panel;
  private final CardLayout layout;
  private final JPanel cards;

  CardSwitcher(ConsentPanel panel, CardLayout layout, JPanel cards) {
    this.panel = panel;
    this.layout = layout;
    this.cards = cards;
  }

  @Override
  public void contextChanged(ActionContext context) {
    layout.show(cards, context.name());
  }
}
