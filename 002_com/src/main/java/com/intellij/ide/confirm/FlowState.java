package com.intellij.ide.confirm;

/** The obfuscator's control-flow flags of the startup checks: nothing sets them, so every path takes its plain branch. */
final class FlowState {
  private static int[] state;

  static int[] current() {
    return state;
  }
}
