package com.intellij.ide.U.J;

/** A licence-session message handler of the client session. */
public final class Jf implements com.intellij.ide.U.H<Object> {
  final com.intellij.ide.U.g clientSession;

  public Jf(long key, com.intellij.ide.U.g clientSession) {
    this.clientSession = clientSession;
  }
}
