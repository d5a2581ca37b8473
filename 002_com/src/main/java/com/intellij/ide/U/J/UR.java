package com.intellij.ide.U.J;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;

/**
 * The licence session of a remote host whose product has no licensed plug-in (the launcher's other choice beside U8).
 * What its members do is known from no caller (they are reached through the hidden member access), so each fails
 * plainly, as the hidden member lookups do: the session passes no licence check.
 */
public class UR extends U6 {
  private final com.intellij.ide.U.f client;
  private final String sessionId;
  private final List<com.intellij.ide.U.w.U> participants;
  private final String licenseServerUrl;
  private final Future<? extends Project> projectFuture;
  private final BiConsumer<? super Project, Boolean> projectHandler;
  private final BiConsumer licenseHandler;
  private final File workDir;

  public UR(com.intellij.ide.U.f client, String first, int flags, String sessionId, String second,
            List<com.intellij.ide.U.w.U> participants, String licenseServerUrl, Future<? extends Project> projectFuture,
            BiConsumer<? super Project, Boolean> projectHandler, BiConsumer licenseHandler, File workDir, long key) {
    super(new kW(() -> null), key);
    this.client = client;
    this.sessionId = sessionId;
    this.participants = participants;
    this.licenseServerUrl = licenseServerUrl;
    this.projectFuture = projectFuture;
    this.projectHandler = projectHandler;
    this.licenseHandler = licenseHandler;
    this.workDir = workDir;
  }

  private static UnsupportedOperationException unknown() {
    return new UnsupportedOperationException("licence session member not resolved (key table not in the source)");
  }

  @Override protected boolean R(short keyHigh, short keyMid, int keyLow) { throw unknown(); }
  @Override public com.intellij.ide.U.j J_5(long key) { throw unknown(); }
  @Override public com.intellij.ide.U.B J_3(long key) { throw unknown(); }
  @Override public String J_6(long key) { throw unknown(); }
  @Override public com.intellij.ide.U.g J_8(short keyHigh, short keyMid, int keyLow) { throw unknown(); }
  @Override protected boolean q(short keyHigh, short keyMid, int keyLow) { throw unknown(); }
  @Override public void J(com.intellij.ide.U.M listener, long key) { throw unknown(); }
  @Override protected void F(short keyHigh, short keyMid, int keyLow) { throw unknown(); }
  @Override protected void k(long key) { throw unknown(); }
}
