// Stand-in for the IDE's collection factory (host code, not fetched): only the factories callers use.
package com.intellij.util.containers;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  /** A list that copies itself on write, so iterating it never sees a change half done. */
  public static <T> ConcurrentList<T> createConcurrentList() {
    return new CopyOnWriteConcurrentList<>();
  }

  private static final class CopyOnWriteConcurrentList<T> extends CopyOnWriteArrayList<T> implements ConcurrentList<T> {
  }
}
