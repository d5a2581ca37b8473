package com.jetbrains.U.J;

/**
 * A signature that cannot be decoded or checked; also holds the control-flow guard the obfuscated signature code
 * reads (nothing sets it, so every path takes its plain branch).
 */
public class i extends Exception {
    private static com.intellij.ide.U.C[] guard;

    public i(String message) {
        super(message);
    }

    public static com.intellij.ide.U.C[] J() {
        return guard;
    }
}
