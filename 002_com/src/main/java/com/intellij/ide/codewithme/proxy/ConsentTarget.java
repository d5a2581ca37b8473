package com.intellij.ide.codewithme.proxy;

/** What a consent panel asks for: with the data-sharing consent, without it, or on a single card. */
enum ConsentTarget {
  DEFAULT, NO_CONSENT, SINGLE_CARD;

  String getTitle(String title, short keyHigh, short keyMiddle, int keyLow) {
    return title;
  }

  /** The card shown first: the client's. */
  String getCardName(ClientSession session, long key) {
    return ActionContext.CLIENT.name();
  }
}
