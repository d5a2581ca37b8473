// Stand-in for the IDE platform's common texts (host code, not fetched): messages/CommonBundle.properties.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

object CommonBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.CommonBundle") }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
