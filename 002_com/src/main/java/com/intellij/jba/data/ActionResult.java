package com.intellij.jba.data;

/** A licence as the local licence store keeps it (a key, a server asset or a ticket; see the store's kinds). */
public abstract class ActionResult {
}
