package com.intellij.ide.U.J;

/** The proxy of the sessions' licence messages: its messages (ko) pick a session's own, else the defaults (read through the hidden member access). */
public class UM {
}
