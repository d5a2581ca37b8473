// Stand-in for the IDE platform's Producer (host code, not fetched): something that makes a value on request.
package com.intellij.util;

public interface Producer<T> {
  T produce();
}
