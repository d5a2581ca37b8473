package com.intellij.ide.actions.links;

/** Handle of one subscription on the value bus: {@link #dispose()} ends it. */
@FunctionalInterface
public interface Disposable2 {
  void dispose();
}
