package com.intellij.ide.U.w;

import java.io.File;

/** What a participant's session is made with: the participant, the session id and the work directory. */
public class I {
  private final U participant;
  private final String sessionId;
  private final File workDir;

  public I(U participant, short keyHigh, short keyMid, String sessionId, File workDir, int keyLow) {
    this.participant = participant;
    this.sessionId = sessionId;
    this.workDir = workDir;
  }
}
