// Stand-in for the IDE platform's settings page that names its project (host code, not fetched).
package com.intellij.openapi.options.newEditor;

import com.intellij.openapi.project.Project;

public interface ConfigurableProjectProvider {
  Project getProject();
}
