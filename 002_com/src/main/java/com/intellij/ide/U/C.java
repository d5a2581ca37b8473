package com.intellij.ide.U;

/** An element of the obfuscated control-flow guard (nothing makes one). */
public final class C {
}
