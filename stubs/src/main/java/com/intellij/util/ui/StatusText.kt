// Stand-in for the IDE platform's empty-state text (host code, not fetched): the text a component shows while it
// has nothing else to show.
package com.intellij.util.ui

open class StatusText {
  var text: String = ""
    private set

  fun setText(text: String): StatusText = apply { this.text = text }
}
