package com.intellij.ide.codewithme.proxy;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts the restarts of the session's proxy asked from consent panels (the session restarts its tunnel itself). */
final class ProxyRestarter {
  private static final ProxyRestarter INSTANCE = new ProxyRestarter();
  private final AtomicInteger restarts = new AtomicInteger();

  static ProxyRestarter getInstance(long key) {
    return INSTANCE;
  }

  void restart(long key) {
    restarts.incrementAndGet();
  }
}
