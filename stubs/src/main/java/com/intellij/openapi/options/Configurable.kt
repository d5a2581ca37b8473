// Stand-in for the IDE platform's settings pages (host code, not fetched): a named page that makes its
// component; a composite page holds sub-pages.
package com.intellij.openapi.options

import javax.swing.JComponent

interface Configurable {
  val displayName: String
  fun createComponent(): JComponent?
  /** Lets go of the component made by [createComponent]. */
  fun disposeUIResources() {}

  interface Composite {
    val configurables: Array<Configurable>
  }
}

interface ConfigurableWithId : Configurable {
  val id: String
}
