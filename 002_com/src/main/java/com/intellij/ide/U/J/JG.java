package com.intellij.ide.U.J;

/** A licence-session message handler: made for the licence session and its client session. */
public final class JG implements com.intellij.ide.U.H<Object> {
  final U6 session;
  final com.intellij.ide.U.g clientSession;

  public JG(U6 session, long key, com.intellij.ide.U.g clientSession) {
    this.session = session;
    this.clientSession = clientSession;
  }
}
