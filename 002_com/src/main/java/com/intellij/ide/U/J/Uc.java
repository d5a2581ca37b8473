package com.intellij.ide.U.J;

/** The licence session of one participant of a remote host's session (driven through the hidden member access). */
class Uc {
  private final U8 host;
  private final com.intellij.ide.U.w.U participant;
  private final com.intellij.ide.U.w.I settings;

  Uc(long key, U8 host, com.intellij.ide.U.w.U participant, com.intellij.ide.U.w.I settings) {
    this.host = host;
    this.participant = participant;
    this.settings = settings;
  }
}
