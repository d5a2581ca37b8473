package com.intellij.ide.connection.confirm;

/** The obfuscator's control-flow flags: nothing sets them, so every path takes its plain branch. */
final class ControlFlags {
  private static int[] flags;

  static int[] get() {
    return flags;
  }
}
