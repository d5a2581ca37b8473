// Stand-in for the IDE platform's settings pages (host code, not fetched): a named page that makes its
// component, tells whether it was changed, applies and resets; a composite page holds sub-pages.
package com.intellij.openapi.options;

import java.awt.Component;
import javax.swing.JComponent;

public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  /** This page as a provider of a top component, or null. */
  default TopComponentProvider asTopComponentProvider() {
    return this instanceof TopComponentProvider ? (TopComponentProvider)this : null;
  }

  interface Composite {
    Configurable[] getConfigurables();
  }

  /** A page that shows a component above the settings tree's page. */
  interface TopComponentProvider {
    default boolean isAvailable() { return true; }
    Component getCenterComponent(TopComponentController controller);
  }

  interface TopComponentController {
    void setLeftComponent(Component component);
    void showProject(boolean hasProject);
    void showProgress(boolean start);
  }

  /** A page that is project-level or application-level depending on its state. */
  interface VariableProjectAppLevel {
    boolean isProjectLevel();
  }

  interface NoScroll {}

  interface NoMargin {}

  /** A page that answers whether it stands for a page of the given class. */
  interface ClassCastChecker {
    <T> boolean tryToCast(Class<T> type);
  }
}
