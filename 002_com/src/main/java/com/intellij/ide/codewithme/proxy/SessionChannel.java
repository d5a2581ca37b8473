package com.intellij.ide.codewithme.proxy;

/** The channel a session talks to its remote side over (held and used through the hidden member access). */
interface SessionChannel {
}
