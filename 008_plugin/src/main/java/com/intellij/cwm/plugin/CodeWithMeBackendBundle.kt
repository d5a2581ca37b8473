package com.intellij.cwm.plugin

import java.text.MessageFormat
import java.util.ResourceBundle

/** The collaboration host's texts. Its callers keep their keys in their string tables. */
object CodeWithMeBackendBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.CodeWithMeBackendBundle") }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
