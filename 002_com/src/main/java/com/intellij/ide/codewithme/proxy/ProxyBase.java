package com.intellij.ide.codewithme.proxy;

/** A pending request of a session; satisfied once answered, closed or cancelled (the keys are the callers' own). */
abstract class ProxyBase {
  private volatile boolean satisfied;

  boolean isSatisfied(long key) {
    return satisfied;
  }

  void setSatisfied(boolean satisfied) {
    this.satisfied = satisfied;
  }
}
