// Stand-in for the IDE platform's language (host code, not fetched): a language known by its id.
package com.intellij.lang

open class Language(val id: String) {
  override fun toString() = "Language: $id"

  companion object {
    /** Any language. */
    @JvmField val ANY = Language("")
  }
}
