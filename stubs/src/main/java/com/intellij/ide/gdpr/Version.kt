// Stand-in for the IDE platform's document version of user agreements (host code, not fetched): major.minor.
package com.intellij.ide.gdpr

data class Version(val major: Int, val minor: Int) {
  override fun toString() = "$major.$minor"
}
