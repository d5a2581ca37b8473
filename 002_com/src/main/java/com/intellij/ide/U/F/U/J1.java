package com.intellij.ide.U.F.U;

/** A typed entry of a session model; its two statics are the obfuscator's control-flow flags (nothing sets them). */
public final class J1<T> {
  private static boolean flag;
  private static boolean alternate;

  public static boolean J() {
    return flag;
  }

  public static boolean U() {
    return alternate;
  }
}
