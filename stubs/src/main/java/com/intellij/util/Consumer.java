// Stand-in for the IDE platform's consumer (host code, not fetched).
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {
  void consume(T t);
}
