// Stand-in for the IDE platform's popup listener (host code, not fetched).
package com.intellij.openapi.ui.popup;

public interface JBPopupListener {
  default void beforeShown(LightweightWindowEvent event) { }
  default void onClosed(LightweightWindowEvent event) { }
}
