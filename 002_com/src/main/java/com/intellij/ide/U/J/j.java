package com.intellij.ide.U.J;

/** A failure of a licence-session handler. */
public class j extends RuntimeException {
}
