package com.intellij.ide.codewithme.proxy;

/** Told when the session's side ({@link ActionContext}) changes; the session keeps it with its listeners. */
interface ContextListener extends SessionListener {
  void contextChanged(ActionContext context);
}
