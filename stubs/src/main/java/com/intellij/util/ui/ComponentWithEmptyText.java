// Stand-in for the IDE platform's component-with-empty-text interface (host code, not fetched).
package com.intellij.util.ui;

public interface ComponentWithEmptyText {
  StatusText getEmptyText();
}
