package com.intellij.ide.U.F.U;

/** The base of a session model: the licence context it is made for. */
import com.intellij.ide.U.F.JJ;

public abstract class Y {
  protected final JJ licenseContext;

  protected Y(JJ licenseContext, long key) {
    this.licenseContext = licenseContext;
  }
}
