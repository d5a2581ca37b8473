// Stand-in for the IDE platform's function (host code, not fetched).
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
  Result fun(Param param);
}
