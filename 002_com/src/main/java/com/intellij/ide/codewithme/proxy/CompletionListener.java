package com.intellij.ide.codewithme.proxy;

import java.util.concurrent.CompletableFuture;

/** The session handler that completes a consent request's future (told through the hidden member access). */
final class CompletionListener implements SessionHandler {
  private final CompletableFuture future;

  CompletionListener(CompletableFuture future, long key) {
    this.future = future;
  }
}
