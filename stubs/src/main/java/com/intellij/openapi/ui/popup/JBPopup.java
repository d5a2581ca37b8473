// Stand-in for the IDE platform's popup (host code, not fetched): shown, cancelled, told to its listeners.
package com.intellij.openapi.ui.popup;

public interface JBPopup {
  void showInFocusCenter();
  void cancel();
  boolean isVisible();
  void addListener(JBPopupListener listener);
}
