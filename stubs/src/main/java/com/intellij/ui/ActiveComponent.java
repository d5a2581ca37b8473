// Stand-in for the IDE platform's popup toolbar component (host code, not fetched).
package com.intellij.ui;

public interface ActiveComponent {
  void setActive(boolean active);
  javax.swing.JComponent getComponent();
}
