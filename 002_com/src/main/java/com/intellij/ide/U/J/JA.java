package com.intellij.ide.U.J;

/** A licence-session message handler: made for the client session and its licence session. */
public final class JA implements com.intellij.ide.U.H<Object> {
  final com.intellij.ide.U.g clientSession;
  final U6 session;

  public JA(long key, com.intellij.ide.U.g clientSession, U6 session) {
    this.clientSession = clientSession;
    this.session = session;
  }
}
