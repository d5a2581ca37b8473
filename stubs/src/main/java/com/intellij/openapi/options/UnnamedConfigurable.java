// Stand-in for the IDE platform's settings page without a name (host code, not fetched).
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface UnnamedConfigurable {
  JComponent createComponent();

  default boolean isModified() { return false; }

  default void apply() throws ConfigurationException {}

  default void reset() {}

  /** Lets go of the component made by createComponent. */
  default void disposeUIResources() {}
}
