package com.intellij.ide.context;

/**
 * The control-flow flags the obfuscated licensing code sets and reads (the prime generator sets them, the
 * certificate check reads them); nothing else sets them.
 */
public final class ActionContext {
    private static int[] flags;

    public static void setFlags(int[] value) { flags = value; }

    public static int[] getInstance() { return flags; }
}
