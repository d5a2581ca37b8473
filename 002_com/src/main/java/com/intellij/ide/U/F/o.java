package com.intellij.ide.U.F;

/** A licence-server message of a session. */
public interface o {
  String r();
}
