package com.intellij.ide.U;

/** A kind of licence-session handler (told apart by its type). */
public interface m {
}
