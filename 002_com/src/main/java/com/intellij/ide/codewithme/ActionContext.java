package com.intellij.ide.codewithme;

/** An element of the obfuscated control-flow guard of a session (nothing makes one). */
public final class ActionContext {
}
