package com.intellij.ide.U.U;

/** The kind of a licence card of a remote-host session (compared with constants read through the hidden member access). */
public interface C {
}
