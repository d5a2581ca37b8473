// Stand-in for the IDE platform's navigatable object (host code, not fetched).
package com.intellij.pom

interface Navigatable {
  fun navigate(requestFocus: Boolean) {}
  fun canNavigate(): Boolean = false
}
