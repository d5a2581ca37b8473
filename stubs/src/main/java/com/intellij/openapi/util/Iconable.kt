// Stand-in for the IDE platform's iconable (host code, not fetched).
package com.intellij.openapi.util

interface Iconable {
  fun getIcon(flags: Int): javax.swing.Icon?
}
