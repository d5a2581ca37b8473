package com.intellij.ide.U;

import java.util.List;

/** The licence messages of a session: texts and states for a product descriptor (as the session's proxy implements them). */
public interface j {
  n J(f contextId, boolean carrier, long segment, boolean state);

  boolean J_3(f contextId, long segment, boolean value1, boolean value2);

  void J(f contextId, long segment, boolean carrier, boolean value);

  void J(long segment, f contextId);

  void J(f contextId, com.intellij.ide.U.J.j channelSpec, short value1, short value2, int value3);

  List J(f contextId, long segment, com.intellij.J.H.U result);

  String J(f contextId, long segment, boolean state);

  String w(f contextId, long segment, boolean state);

  String r(f contextId, boolean state, long segment);

  String k(f contextId, long segment, boolean carrier);

  String U(long segment, f contextId, boolean carrier);

  com.intellij.ide.U.F.o J(long segment);

  String J(f contextId, long segment);

  String U(long segment, f contextId);

  String w(long segment, f contextId);

  String J(f contextId, long segment, String text);

  String J(long segment, String key);
}
