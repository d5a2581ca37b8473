package com.intellij.jba.status;

/** A licence state the startup checks read (through the hidden member access). */
public interface ActionResult {
}
