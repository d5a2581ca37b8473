package com.intellij.ide.registration;

/** The registration context a session host is made for (handed on); its control-flow flags are unset. */
public interface ActionContext {
    /** The obfuscator's control-flow flags: nothing sets them, so every path takes its plain branch. */
    static int[] getInstance() {
        return null;
    }
}
