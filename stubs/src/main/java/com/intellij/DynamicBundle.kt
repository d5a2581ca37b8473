// Stand-in for the IDE platform's message bundle base (host code, not fetched): the texts of a resource bundle on
// the class path, loaded on first use; parameters fill {0}, {1}, ...
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

abstract class DynamicBundle(private val path: String) {
  private val bundle by lazy { ResourceBundle.getBundle(path) }

  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
