package com.intellij.ide.U;

/** A failure of a licence-session request. */
public class x extends RuntimeException {
}
