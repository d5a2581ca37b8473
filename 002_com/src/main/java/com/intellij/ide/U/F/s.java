package com.intellij.ide.U.F;

import com.intellij.ide.U.f;
import com.intellij.ide.U.n;

import java.util.List;

/**
 * The session's default licence messages. Their texts come from a string table that is not in the source, so each
 * text member fails plainly, as the hidden member lookups do.
 */
public class s implements com.intellij.ide.U.j {
  private final com.intellij.ide.U.w.w source;

  public s(com.intellij.ide.U.w.w source, long key) {
    this.source = source;
  }

  private static UnsupportedOperationException noText() {
    return new UnsupportedOperationException("no licence message (text table not in the source)");
  }

  @Override public n J(f contextId, boolean carrier, long segment, boolean state) { throw noText(); }
  @Override public boolean J_3(f contextId, long segment, boolean value1, boolean value2) { throw noText(); }
  @Override public void J(f contextId, long segment, boolean carrier, boolean value) { throw noText(); }
  @Override public void J(long segment, f contextId) { throw noText(); }
  @Override public void J(f contextId, com.intellij.ide.U.J.j channelSpec, short value1, short value2, int value3) { throw noText(); }
  @Override public List J(f contextId, long segment, com.intellij.J.H.U result) { throw noText(); }
  @Override public String J(f contextId, long segment, boolean state) { throw noText(); }
  @Override public String w(f contextId, long segment, boolean state) { throw noText(); }
  @Override public String r(f contextId, boolean state, long segment) { throw noText(); }
  @Override public String k(f contextId, long segment, boolean carrier) { throw noText(); }
  @Override public String U(long segment, f contextId, boolean carrier) { throw noText(); }
  @Override public o J(long segment) { throw noText(); }
  @Override public String J(f contextId, long segment) { throw noText(); }
  @Override public String U(long segment, f contextId) { throw noText(); }
  @Override public String w(long segment, f contextId) { throw noText(); }
  @Override public String J(f contextId, long segment, String text) { throw noText(); }
  @Override public String J(long segment, String key) { throw noText(); }
}
