package com.intellij.ide.U;

/** The result of a licence-session request. */
public interface n {
}
