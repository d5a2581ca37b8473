package com.intellij.ide.confirm;

/** What the exit confirmation dialog adapts a request to. */
public interface ActionResult {
}
