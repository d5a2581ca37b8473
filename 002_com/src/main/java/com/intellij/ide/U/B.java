package com.intellij.ide.U;

/** A plug-in binding of a licence session (mapped through the hidden member access); made by the session for its product. */
public class B {
  private final f client;

  public B(short keyHigh, f client, short keyMid, int keyLow) {
    this.client = client;
  }
}
