// Stand-in for the IDE platform's ordering weight of a settings page (host code, not fetched).
package com.intellij.openapi.options.ex;

public interface Weighted {
  int getWeight();
}
