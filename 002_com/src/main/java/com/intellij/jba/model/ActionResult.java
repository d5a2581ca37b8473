package com.intellij.jba.model;

/** What a connection target binding gives back (read through the hidden member access). */
public interface ActionResult {
}
