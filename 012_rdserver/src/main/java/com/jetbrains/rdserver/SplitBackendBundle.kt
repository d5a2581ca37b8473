package com.jetbrains.rdserver

import java.text.MessageFormat
import java.util.ResourceBundle

/** The remote-development backend's texts. Its callers keep their keys in their string tables. */
object SplitBackendBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.SplitBackendBundle") }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
