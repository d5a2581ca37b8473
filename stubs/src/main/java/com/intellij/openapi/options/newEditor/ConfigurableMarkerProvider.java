// Stand-in for the IDE platform's settings page that shows a marker text in the settings tree (host code, not fetched).
package com.intellij.openapi.options.newEditor;

public interface ConfigurableMarkerProvider {
  String getMarkerText();

  void setMarkerText(String text);
}
