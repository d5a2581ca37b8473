package com.intellij.ide.U.J;

/** A licence-session link handler: made for the client session and its licence session. */
public final class Jr implements com.intellij.ide.U.H<Object> {
  final com.intellij.ide.U.g clientSession;
  final U6 session;

  public Jr(short keyHigh, com.intellij.ide.U.g clientSession, U6 session, short keyMid, int keyLow) {
    this.clientSession = clientSession;
    this.session = session;
  }
}
