package com.intellij.ide.codewithme.proxy;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts the codes submitted on consent panels. */
final class CodeWithMeTracker {
  private static final CodeWithMeTracker INSTANCE = new CodeWithMeTracker();
  private final AtomicInteger submitted = new AtomicInteger();

  static CodeWithMeTracker getInstance(long key) {
    return INSTANCE;
  }

  void codeSubmitted(long key) {
    submitted.incrementAndGet();
  }
}
