// Stand-in for the IDE platform's background updater of a chooser's items (host code, not fetched).
package com.intellij.openapi.ui;

import java.util.List;

public interface GenericListComponentUpdater<T> {
  void replaceModel(List<? extends T> data);
}
