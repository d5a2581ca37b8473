package com.intellij.ide.U.J;

import com.intellij.ide.U.f;

/** The licence-session settings of a remote host: the product, the session id and its flags. */
class JO implements com.intellij.ide.U.g {
  private final f client;
  private final String sessionId;
  private final int flags;

  JO(long key, f client, String sessionId, int flags) {
    this.client = client;
    this.sessionId = sessionId;
    this.flags = flags;
  }
}
