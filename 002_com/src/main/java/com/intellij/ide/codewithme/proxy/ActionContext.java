package com.intellij.ide.codewithme.proxy;

/** Which side of a shared session the consent panel shows: the client's buttons or the host's input (its cards are named so). */
enum ActionContext {
  CLIENT, HOST
}
