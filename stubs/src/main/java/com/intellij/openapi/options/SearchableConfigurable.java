// Stand-in for the IDE platform's searchable settings page (host code, not fetched): a page found by its id.
package com.intellij.openapi.options;

public interface SearchableConfigurable extends ConfigurableWithId {
}
