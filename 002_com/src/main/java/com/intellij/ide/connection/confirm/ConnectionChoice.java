package com.intellij.ide.connection.confirm;

/** A value of the connection window (read through the hidden member access). */
interface ConnectionChoice {
}
