// Stand-in for the IDE platform's chooser popup builder interface (host code, not fetched).
package com.intellij.openapi.ui.popup;

public interface IPopupChooserBuilder<T> {
  JBPopup createPopup();
}
