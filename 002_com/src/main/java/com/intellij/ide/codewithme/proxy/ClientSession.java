package com.intellij.ide.codewithme.proxy;

/** A shared (code-with-me) session as the licence client's handlers and consent dialogs see it. */
public interface ClientSession {
}
