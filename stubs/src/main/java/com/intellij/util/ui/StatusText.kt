// Stand-in for the IDE platform's status text (host code, not fetched): the text a component shows while empty.
package com.intellij.util.ui

class StatusText {
  var text: String = ""
    private set
  fun setText(text: String): StatusText = apply { this.text = text }
}
