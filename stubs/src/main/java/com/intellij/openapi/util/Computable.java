// Stand-in for the IDE platform's computable (host code, not fetched).
package com.intellij.openapi.util;

@FunctionalInterface
public interface Computable<T> {
  T compute();
}
