package com.intellij.jba.result;

/** The account service's answer a session handler waits for. */
public interface ActionResult {
}
