package com.jetbrains.hashing;

import com.intellij.ide.context.ActionContext;

/** A licence-server request that failed; also holds the control-flow flags the hashing code reads (nothing sets them). */
public class RpcException extends Exception {
    private static ActionContext[] contexts;

    public RpcException(String message) {
        super(message);
    }

    public static ActionContext[] getContexts() { return contexts; }
}
