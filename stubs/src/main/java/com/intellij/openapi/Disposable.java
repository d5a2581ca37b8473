// Stand-in for the IDE platform's Disposable (host code, not fetched).
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
