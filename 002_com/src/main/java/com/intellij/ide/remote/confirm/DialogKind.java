package com.intellij.ide.remote.confirm;

/** The kind of licence dialog a remote action handler serves (its constant is read through the hidden member access). */
public final class DialogKind {
}
