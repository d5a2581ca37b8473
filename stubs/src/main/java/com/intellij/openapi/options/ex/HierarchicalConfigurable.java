// Stand-in for the IDE platform's settings page placed under a parent page (host code, not fetched).
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;

public interface HierarchicalConfigurable extends Configurable {
  String getParentId();

  /** This page with [configurable] as a child. */
  HierarchicalConfigurable addChild(Configurable configurable);
}
