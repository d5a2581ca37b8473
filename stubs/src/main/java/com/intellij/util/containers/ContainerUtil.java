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

  /** The first element of [iterable] that [condition] holds for, or null. */
  public static <T> T find(Iterable<? extends T> iterable, java.util.function.Predicate<? super T> condition) {
    for (T item : iterable) if (condition.test(item)) return item;
    return null;
  }

  public static <T> boolean exists(Iterable<? extends T> iterable, java.util.function.Predicate<? super T> condition) {
    return find(iterable, condition) != null;
  }

  public static <T> java.util.List<T> filter(java.util.Collection<? extends T> collection, java.util.function.Predicate<? super T> condition) {
    return new java.util.ArrayList<T>(collection.stream().filter(condition).toList());
  }

  /** Each element of [collection] mapped, in order, into a new list. */
  public static <T, V> java.util.List<V> map(java.util.Collection<? extends T> collection, java.util.function.Function<? super T, ? extends V> mapping) {
    java.util.List<V> result = new java.util.ArrayList<>(collection.size());
    for (T element : collection) {
      result.add(mapping.apply(element));
    }
    return result;
  }


  private static final class CopyOnWriteConcurrentList<T> extends CopyOnWriteArrayList<T> implements ConcurrentList<T> {
  }
}
