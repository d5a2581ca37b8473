package com.intellij.ide.U.U;

/** A session of the remote host a licence model is made for. */
public interface U {
}
