package com.intellij.ide.U.F.U;

/** A session model for a session of the remote host. */
import com.intellij.ide.U.F.JJ;

abstract class e extends P {
  protected final com.intellij.ide.U.U.U session;

  e(com.intellij.ide.U.C owner, com.intellij.ide.U.f context, com.intellij.ide.U.F.a settings,
    com.intellij.ide.U.U.U session, long key, JJ licenseContext) {
    super(key, owner, context, settings, licenseContext);
    this.session = session;
  }
}
