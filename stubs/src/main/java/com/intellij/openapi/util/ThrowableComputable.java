// Stand-in for the IDE platform's computable that may throw (host code, not fetched).
package com.intellij.openapi.util;

@FunctionalInterface
public interface ThrowableComputable<T, E extends Throwable> {
  T compute() throws E;
}
