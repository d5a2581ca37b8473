package com.intellij.ide.confirm;

/** The licence connection a panel shows (read through the hidden member access). */
public final class ConnectionInfo {
}
