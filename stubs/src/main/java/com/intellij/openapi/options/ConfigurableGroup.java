// Stand-in for the IDE platform's group of settings pages shown together (host code, not fetched).
package com.intellij.openapi.options;

public interface ConfigurableGroup {
  String getDisplayName();

  Configurable[] getConfigurables();
}
