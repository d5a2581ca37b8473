// Stand-in for the IDE platform's settings page with an id (host code, not fetched).
package com.intellij.openapi.options;

public interface ConfigurableWithId extends Configurable {
  String getId();
}
